package com.renvaro.services;

import org.ksoap2.repackage.a.h;

/**
 * Represents an operation to call on a web service.
 *
 */
public abstract class ServiceOperation extends h {
    /**
     * Creates a new service operation with the given name and a base namespace of "http://tempuri.org/".
     * @param operationName The name of the operation excluding the namespace.
     */
    protected ServiceOperation(String operationName) {
        // Uses the same default namespace as ServiceType and the list types. It must match the
        // service's namespace or the request will not map to the operation.
        super("http://tempuri.org/", operationName);
    }
    
    /**
     * Creates a new service operation with the given namespace and name.
     * @param operationNamespace The namespace of the operation.
     * @param operationName The name of the operation excluding the namespace.
     */
    protected ServiceOperation(String operationNamespace, String operationName) {
        super(operationNamespace, operationName);
    }

    /**
     * Gets the SOAP action of the operation.
     */
    public abstract String getSoapAction();
}
