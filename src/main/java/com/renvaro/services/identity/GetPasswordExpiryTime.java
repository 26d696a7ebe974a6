/*
 * Request for GetPasswordExpiryTime that sends one user name as property 0, named userName. It
 * overrides getProperty, getPropertyCount and getPropertyInfo but not setProperty, so writes by
 * index fall to the inherited ServiceOperation method. The user name is set through setUserName.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetPasswordExpiryTime extends ServiceOperation {

    private String userName;

    public GetPasswordExpiryTime() {
        super("GetPasswordExpiryTime");
    }

    @Override
    public String getSoapAction() {
        return "http://tempuri.org/IIdentityService/GetPasswordExpiryTime";
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                return this.userName;
            default:
                // Only index 0 exists, matching the count of 1.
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
                info.h = "userName";
                info.l = g.b;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }
}
