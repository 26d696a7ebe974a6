/*
 * Request body for the AuthenticateUser operation. It holds a user name and a password set by the
 * caller and exposes them as two indexed properties: 0 is the user name and 1 is the password.
 * getPropertyCount, getProperty, getPropertyInfo and setProperty all share this index order, so
 * adding a field means updating all four together. getSoapAction supplies the action string sent
 * with the call.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class AuthenticateUser extends ServiceOperation {

    private String userName;
    private String password;

    public AuthenticateUser() {
        super("AuthenticateUser");
    }

    @Override
    public String getSoapAction() {
        return "http://tempuri.org/IIdentityService/AuthenticateUser";
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                return this.userName;
            case 1:
                return this.password;
            default:
                // Any index outside 0..1 is rejected, which keeps the accessors consistent with
                // the count of 2.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        switch (index) {
            case 0:
                info.h = "userName";
                info.l = g.b;
                break;
            case 1:
                info.h = "password";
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
                // Null stays null. Any other value is stored through toString, so a non-String
                // value is accepted rather than rejected.
                userName = value == null ? null : value.toString();
                break;
            case 1:
                password = value == null ? null : value.toString();
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
