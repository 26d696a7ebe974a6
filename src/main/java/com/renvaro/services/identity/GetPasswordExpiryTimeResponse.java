package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.joda.time.c_2;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetPasswordExpiryTimeResponse extends ServiceResponse {

    private c_2 expiryTime;

    public GetPasswordExpiryTimeResponse() {
        super("GetPasswordExpiryTimeResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.addType("http://tempuri.org/", "GetPasswordExpiryTimeResponse", GetPasswordExpiryTimeResponse.class);
    }

    public c_2 getExpiryTime() {
        return this.expiryTime;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                return this.expiryTime == null ? null : this.expiryTime.toString();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "GetPasswordExpiryTimeResult";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        switch (index) {
            case 0:
                this.expiryTime = value == null ? null : c_2.a((String) value);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
