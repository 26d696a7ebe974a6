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

    private String userName;
    private String password;
    private String token;

    protected boolean succeeded;
    private Throwable faultCause;

    public AuthResult(Throwable faultCause) {
        this.succeeded = false;
        this.faultCause = faultCause;
    }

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
        this.userName = token;
        this.password = password;
        this.token = id.getDisplayName();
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

    public String getUserName() {
        return identity.getUserName();
    }

    public String getPassword() {
        return password;
    }

    public String getUserToken() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public boolean isNonRetryableFailure() {
        return !isSuccessful() && serviceFault == null && faultCause instanceof NonRetryableAuthException;
    }

    public boolean isRetryableFault() {
        return !isSuccessful() && serviceFault != null && !serviceFault.isValidationSucceeded();
    }
}
