/*
 * Reply for ChangePassword, which carries no fields. getPropertyCount returns 0 and each indexed
 * accessor throws IndexOutOfBoundsException, because no index is valid. registerTypes passes the
 * response element name and this class to the envelope's a method.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class ChangePasswordResponse extends ServiceResponse {

    public ChangePasswordResponse() {
        super("ChangePasswordResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.a("http://tempuri.org/", "ChangePasswordResponse", ChangePasswordResponse.class);
    }

    @Override
    public Object getProperty(final int index) {
        // With a count of 0 there is no index to serve, so every call fails.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(final int index, final Object value) {
        throw new IndexOutOfBoundsException();
    }
}
