/*
 * Reply for GetUserPermissions, holding the list of Permission entries returned under
 * GetUserPermissionsResult. registerTypes passes two entries to the envelope: this response class,
 * and the result element paired with PermissionArray and the shared PermissionArrayInfo.
 * getPropertyInfo declares PermissionArray as the type of property 0, and setProperty stores
 * whatever list arrives.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.a.g;

public class GetUserPermissionsResponse extends ServiceResponse {

    /**
     * A single instance shared by every registerTypes call, built from the same namespace and
     * result element name.
     */
    private static final PermissionArrayInfo permissionsResultName = new PermissionArrayInfo("http://tempuri.org/", "GetUserPermissionsResult");
    private List<Permission> permissions;

    public GetUserPermissionsResponse() {
        super("GetUserPermissionsResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.a("http://tempuri.org/", "GetUserPermissionsResponse", GetUserPermissionsResponse.class);
        requestEnvelope.a("http://tempuri.org/", "GetUserPermissionsResult", PermissionArray.class, permissionsResultName);
    }

    public List<Permission> getPermissions() {
        // Created lazily, so callers always get a list and never null.
        if (this.permissions == null) {
            this.permissions = new ArrayList<Permission>();
        }
        return this.permissions;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                // Returns the raw field, which is still null if neither setProperty nor
                // getPermissions has run yet.
                return this.permissions;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        switch (index) {
            case 0:
                info.h = "GetUserPermissionsResult";
                info.l = PermissionArray.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("ternary")
    @Override
    public void setProperty(final int index, final Object value) {
        switch (index) {
            case 0:
                // A null value becomes an empty list. Any other value is cast without a check: a
                // non-List fails here with ClassCastException, while wrong element types fail only
                // when they are read.
                this.permissions = value == null ? new ArrayList<Permission>() : (List<Permission>) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
