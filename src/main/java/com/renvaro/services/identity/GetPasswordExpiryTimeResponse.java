/*
 * Reply for GetPasswordExpiryTime. It converts between the wire string under
 * GetPasswordExpiryTimeResult and a Joda DateTime. setProperty parses incoming text into
 * expiryTime, and getProperty formats it back with toString, so getExpiryTime returns a typed
 * value.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.a.g;

public class GetPasswordExpiryTimeResponse extends ServiceResponse {

    private DateTime expiryTime;

    public GetPasswordExpiryTimeResponse() {
        super("GetPasswordExpiryTimeResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.a("http://tempuri.org/", "GetPasswordExpiryTimeResponse", GetPasswordExpiryTimeResponse.class);
    }

    public DateTime getExpiryTime() {
        return this.expiryTime;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                // Joda's toString writes ISO 8601 with milliseconds and the zone offset, so the
                // text sent back may differ in form from the text that was parsed.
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
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        switch (index) {
            case 0:
                info.h = "GetPasswordExpiryTimeResult";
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
                // DateTime.parse expects ISO 8601 text and throws IllegalArgumentException on
                // anything it cannot parse. A non-String value throws ClassCastException at the
                // cast.
                this.expiryTime = value == null ? null : DateTime.parse((String) value);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
