/*
 * Reply for AuthenticateUser, holding one string result under the element name
 * AuthenticateUserResult. registerTypes passes the response element name and this class to the
 * envelope's a method. setProperty fills result, and getResult returns it.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class AuthenticateUserResponse extends ServiceResponse {

    private String result;

    public AuthenticateUserResponse() {
        super("AuthenticateUserResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.a("http://tempuri.org/", "AuthenticateUserResponse", AuthenticateUserResponse.class);
    }

    public String getResult() {
        return result;
    }

    @Override
    public Object getProperty(final int index) {
        // The index is never checked, so every index maps to the single result field.
        return this.result;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        info.h = "AuthenticateUserResult";
        info.l = g.b;
    }

    @Override
    public void setProperty(final int index, final Object value) {
        // The index is ignored here too. Null stays null and anything else is stored through
        // toString.
        result = value == null ? null : value.toString();
    }
}
