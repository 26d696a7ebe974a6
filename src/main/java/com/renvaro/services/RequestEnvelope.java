/*
 * Builds the request envelope for one ServiceOperation and lets callers add header elements, given
 * either as a user name and password or as ready-made kdom Elements.
 */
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
    
    public void addSecurityHeader(String userName, String password) {
        // The credentials become a PropertyEntry, which toSecurityHeader turns into a single
        // header element.
        addSecurityHeader(new PropertyEntry(userName, password));
    }
    
    public void addSecurityHeader(PropertyEntry entry) {
    	addSecurityHeader(new org.kxml2.kdom.Element[] { entry.toSecurityHeader() });
    }
    
    public void addSecurityHeader(org.kxml2.kdom.Element... headers) {
    	// The first call stores the given array as it is; later calls append with
    	// ArrayUtils.concat, so headers build up in call order. For example, two calls with one
    	// element each leave two elements in this.d.
    	if (this.d == null) {
    		this.d = headers;
    	} else {
    		this.d = ArrayUtils.concat(this.d, new org.kxml2.kdom.Element[][] { headers });
    	}
    }
}
