package com.renvaro.services;

/**
 * Represents a response from a web service.
 *
 */
public abstract class ServiceResponse extends ServiceType {    
    /**
     * Creates a new response with the given message type.
     * @param messageType The message type, in the default namespace. 
     */
    public ServiceResponse(String messageType) {
        super(messageType);
    }
    
    /**
     * Creates a new response with the given name and namespace.
     */
    public ServiceResponse(String messageNamespace, String messageType) {
        super(messageNamespace, messageType);
    }
}
