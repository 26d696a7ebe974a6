/*
 * Checked exception that wraps a ServiceFaultException as its cause.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceFaultException;

public class NonRetryableAuthException extends Exception {

    public NonRetryableAuthException(final ServiceFaultException sfe) {
        super(sfe);
    }

}
