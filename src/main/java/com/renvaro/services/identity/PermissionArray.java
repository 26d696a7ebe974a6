/*
 * List type named ArrayOfPermission for Permission items. Its overrides give the identity
 * namespace, the element name Permission and Permission.class as the element type.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class PermissionArray extends ServiceTypeList<Permission>
{
    public PermissionArray()
    {
        super("ArrayOfPermission");
    }

    @Override
    protected String getDefaultNamespace()
    {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }

    @Override
    protected String getElementName()
    {
        return "Permission";
    }

    @Override
    protected Class<? extends ServiceType> getElementType()
    {
        return Permission.class;
    }
}
