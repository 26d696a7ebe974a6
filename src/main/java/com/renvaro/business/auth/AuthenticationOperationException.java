package com.renvaro.business.auth;

import com.renvaro.common.StringUtils;
import com.renvaro.services.ServiceFaultException;

/**
 * A failure talking to the Identity service or the account store while signing in or refreshing
 * the signed-in user's data.
 */
public class AuthenticationOperationException extends RuntimeException {

    public AuthenticationOperationException(Throwable cause) {
        super(cause);
    }

    public AuthenticationOperationException(Throwable cause, String message) {
        super(message, cause);
    }

    /**
     * Wraps an error with a message, unless it already is an AuthenticationOperationException.
     */
    public static AuthenticationOperationException wrap(String message, Throwable error) {
        if (error instanceof AuthenticationOperationException) {
            return (AuthenticationOperationException) error;
        }
        return new AuthenticationOperationException(error, message);
    }

    /**
     * The reason to show the user: the Identity service's fault message if there is one, otherwise
     * the message of the innermost cause that has one.
     */
    public String getReasonMessage() {
        String reason = getMessage();
        for (Throwable t = this; t != null; t = t.getCause()) {
            if (t instanceof ServiceFaultException && ((ServiceFaultException) t).getFault() != null) {
                return ((ServiceFaultException) t).getFault().getMessage();
            }
            if (t != this && !StringUtils.isNullOrEmpty(t.getMessage())) {
                reason = t.getMessage();
            }
        }
        return reason;
    }
}
