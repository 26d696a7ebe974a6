/*
 * Holds the outcome of a sign-in. A success carries the user identity, token and password; a
 * failure carries either a thrown cause or a client validation fault. The constructor chosen
 * decides which fields are set, and the two predicates sort failures into non-retryable and
 * retryable.
 */
package com.renvaro.business;

import com.renvaro.services.identity.GetUserResult;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.clientvalidation.ClientValidationResult;

/**
 * Container for authentication result.
 */
public class AuthResult {
    private ClientValidationResult serviceFault;
    private GetUserResult identity;

    private String authToken;
    private String password;
    private String displayName;

    protected boolean succeeded;
    private Throwable faultCause;

    public AuthResult(Throwable faultCause) {
        this.succeeded = false;
        this.faultCause = faultCause;
    }

    /**
     * A failure with neither cause nor fault, so both failure predicates return false.
     */
    public static AuthResult empty() {
        return new AuthResult(false);
    }

    protected AuthResult(boolean success) {
        this.succeeded = success;
    }

    public AuthResult(ClientValidationResult fault) {
        this.succeeded = false;
        this.serviceFault = fault;
    }

    public AuthResult(GetUserResult id, String token, String password) {
        this.succeeded = true;
        this.identity = id;
        this.authToken = token;
        this.password = password;
        // The display name is read from id at construction, so id must not be null.
        this.displayName = id.getDisplayName();
    }

    public boolean isSuccessful() {
        return succeeded;
    }

    public Throwable getError() {
        return faultCause;
    }

    public ClientValidationResult getServiceFault() {
        return serviceFault;
    }

    /**
     * Works only for success results, because every failure constructor leaves identity null.
     */
    public String getUserName() {
        return identity.getUserName();
    }

    public String getPassword() {
        return password;
    }

    public String getUserToken() {
        return authToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNonRetryableFailure() {
        // True only for a thrown NonRetryableAuthException with no service fault.
        return !isSuccessful() && serviceFault == null && faultCause instanceof NonRetryableAuthException;
    }

    public boolean isRetryableFault() {
        // True when the service returned a result saying client validation did not succeed.
        return !isSuccessful() && serviceFault != null && !serviceFault.isValidationSucceeded();
    }
}
