/*
 * Base for SOAP data types. It holds the XML namespace and element name used when an instance is
 * written with toXml or filled from XML with fromXml, and both of those delegate to SoapXmlCodec.
 */
package com.renvaro.services;

import java.io.IOException;

import org.ksoap2.repackage.a.e;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a complex service model data type.
 *
 */
public abstract class ServiceType implements e {
    private String namespace;
    private String name;
    
    public ServiceType(String name) {
        // Uses the same default namespace that the list types report from getDefaultNamespace.
        this("http://tempuri.org/", name);
    }
    
    public ServiceType(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }
    
    public String getNamespace() {
        return this.namespace;
    }
    
    public String getName() {
        return this.name;
    }
    
    @SuppressWarnings("rawtypes")
    ServiceType createInstance() throws IllegalAccessException, InstantiationException {
        // getClass gives the runtime subclass, so the new object has the caller's concrete type.
        // It needs an accessible no-argument constructor; otherwise IllegalAccessException or
        // InstantiationException is thrown.
        Class type = this.getClass();
        return (ServiceType)type.newInstance();
    }
    
    public String toXml() throws IOException {
        // The stored namespace and name become the root element of the output.
        return SoapXmlCodec.serialize(this, this.getNamespace(), this.getName());
    }
    
    public void fromXml(String value) throws IOException, XmlPullParserException {
        SoapXmlCodec.readFromString(value, this);
    }
}
