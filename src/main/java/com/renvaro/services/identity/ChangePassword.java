/*
 * Request body for ChangePassword. It sends a user name, the old password and the new password as
 * indexed properties 0, 1 and 2. getPropertyCount, getProperty, getPropertyInfo and setProperty
 * all use this same order, so a new field has to be added to each of them at the same position.
 * The values come in through the three setters, and getSoapAction gives the action string for the
 * call.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class ChangePassword extends ServiceOperation {

    private String userName;
    private String oldPassword;
    private String newPassword;

    public ChangePassword() {
        super("ChangePassword");
    }

    @Override
    public String getSoapAction() {
        return "http://tempuri.org/IIdentityService/ChangePassword";
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setNewPassword(final String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(final String oldPassword) {
        this.oldPassword = oldPassword;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                return this.userName;
            case 1:
                // Index 1 is the old password and index 2 the new one, the same order as in
                // getPropertyInfo and setProperty. The setters above are declared in a different
                // order, which has no effect on the property order.
                return this.oldPassword;
            case 2:
                return this.newPassword;
            default:
                // Indices outside 0..2 are rejected, matching the count of 3.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        switch (index) {
            case 0:
                info.h = "userName";
                info.l = g.b;
                break;
            case 1:
                info.h = "oldPassword";
                info.l = g.b;
                break;
            case 2:
                info.h = "newPassword";
                info.l = g.b;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        switch (index) {
            case 0:
                // For each index, null stays null and any other value is stored through toString.
                userName = value == null ? null : value.toString();
                break;
            case 1:
                oldPassword = value == null ? null : value.toString();
                break;
            case 2:
                newPassword = value == null ? null : value.toString();
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
