/*
 * Reply for GetUserProperties, holding the NameValuePair list returned under
 * GetUserPropertiesResult. registerTypes passes two entries to the envelope: this response class,
 * and the result element paired with NameValuePairArray and the shared NameValuePairArrayInfo.
 * getPropertyInfo declares NameValuePairArray as the type of property 0, and setProperty stores
 * the incoming list.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.a.g;

public class GetUserPropertiesResponse extends ServiceResponse {

    /**
     * A single instance shared by every registerTypes call, built from the same namespace and
     * result element name.
     */
    private static final NameValuePairArrayInfo propertiesResultName = new NameValuePairArrayInfo("http://tempuri.org/", "GetUserPropertiesResult");
    private List<NameValuePair> properties;

    public GetUserPropertiesResponse() {
        super("GetUserPropertiesResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.a("http://tempuri.org/", "GetUserPropertiesResponse", GetUserPropertiesResponse.class);
        requestEnvelope.a("http://tempuri.org/", "GetUserPropertiesResult", NameValuePairArray.class, propertiesResultName);
    }

    public List<NameValuePair> getProperties() {
        // Created lazily, so callers always get a list and never null.
        if (properties == null) {
            properties = new ArrayList<NameValuePair>();
        }
        return properties;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                // Goes through getProperties, so reading an empty response yields an empty list
                // instead of null and leaves the field set.
                return this.getProperties();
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
                info.h = "GetUserPropertiesResult";
                info.l = NameValuePairArray.class;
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
                // A null value becomes an empty list. Any other value is cast without a check, so
                // a non-List throws ClassCastException here, while wrong element types fail only
                // when read.
                this.properties = value == null ? new ArrayList<NameValuePair>() : (List<NameValuePair>) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
