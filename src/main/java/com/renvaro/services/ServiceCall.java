/*
 * Bundles a request envelope, its SOAP action and an optional timeout for SoapClientBase.execute,
 * which reads them through the getters.
 */
package com.renvaro.services;

/**
 * Represents the call to a service.
 *
 */
public class ServiceCall<TResponse extends ServiceResponse> {
    private RequestEnvelope envelope;
    private String soapAction;
    /**
     * -1 means no custom timeout, and execute then calls invoke without one; only the int
     * constructor changes it.
     */
    private int code = -1;
    private Object payload;
    
    public ServiceCall(RequestEnvelope envelope, String soapAction) {
        this.envelope = envelope;
        this.soapAction = soapAction;
    }

    public ServiceCall(RequestEnvelope envelope, String soapAction, int code) {
        this.envelope = envelope;
        this.soapAction = soapAction;
        this.code = code;
    }
    
    public ServiceCall(RequestEnvelope envelope, String soapAction, Object payload) {
        this.envelope = envelope;
        this.soapAction = soapAction;
        this.payload = payload;
    }
    
    public RequestEnvelope getEnvelope() {
        return this.envelope;
    }
    
    public String getSoapAction() {
        return this.soapAction;
    }
    
    /**
     * Returns -1 unless the call was built with the int constructor.
     */
    public int getCode() {
        return this.code;
    }
}
