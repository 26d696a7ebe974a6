/*
 * Builds permission values from an action and a resource name. It defines two fixed system-wide
 * permissions and makes an Access permission for each form, whose resource is the form name
 * prefixed with "Form-".
 */
package com.renvaro.business;

import com.renvaro.common.StringUtils;
import com.renvaro.services.identity.Permission;

public final class Permissions {
    public static final Permission ADMINISTER_SYSTEM = createPermission("Administer", "System");
    public static final Permission ACCESS_ALL_FORMS = createPermission("Access", "AllForms");

    public static Permission formAccess(String formName) {
        // For example, formName "Audit" gives the resource "Form-Audit".
        return createPermission("Access", StringUtils.concat(new CharSequence[]{"Form-", formName}));
    }

    private static Permission createPermission(String action, String resource) {
        Permission perm = new Permission();
        perm.setAction(action);
        perm.setResource(resource);

        return perm;
    }
}
