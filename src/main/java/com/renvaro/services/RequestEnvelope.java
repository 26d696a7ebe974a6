package com.renvaro.services;

import com.renvaro.common.ArrayUtils;

import org.ksoap2.repackage.a.j;

/**
 * Represents a SOAP envelope for a request.
 *
 */
public class RequestEnvelope extends j {
    
    public RequestEnvelope(ServiceOperation operation) {
        super(110);
        
        initialize(operation);
    }
    
    private void initialize(ServiceOperation operation) {
    	this.p = true;
    	this.o = true;
        this.a(operation);
        applyMetadata(operation);
    }
    
    private void applyMetadata(ServiceOperation operation) {
        this.a(operation.g(), operation.f(), operation.getClass());
    }
    
    public void addProperty(String name, String value) {
        addProperty(new PropertyEntry(name, value));
    }
    
    public void addProperty(PropertyEntry entry) {
    	addProperty(new org.kxml2.kdom.Element[] { entry.getProperty() });
    }
    
    public void addProperty(org.kxml2.kdom.Element... properties) {
    	if (this.d == null) {
    		this.d = properties;
    	} else {
    		this.d = ArrayUtils.concat(this.d, new org.kxml2.kdom.Element[][] { properties });
    	}
    }
}
