/*
 * Wraps AuthSession.fetchPasswordExpiry as an AuthAction. The fetched data stays inside the
 * session; this action only reports success, or the exception wrapped in
 * AuthenticationOperationException.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import org.joda.time.DateTime;

public class PasswordExpiryDateAction implements AuthAction {
    private AuthenticationOperationException error;
    private DateTime expiryDate = null;

    private AuthSession service;

    public PasswordExpiryDateAction(AuthSession service) {
        this.service = service;
    }

    @Override
    public boolean run() {
        boolean success;
        try {
            // Reset on each run so that a retry which succeeds leaves getError returning null.
            this.error = null;

            this.service.fetchPasswordExpiry();

            success = true;
        }
        catch(Exception e) {
            AppLog.log(LogLevel.Warning, e, "Error running identity service action GetPasswordExpiryDateAction");

            this.error = new AuthenticationOperationException(e);
            success = false;
        }

        return success;
    }

    @Override
    public Exception getError() {
        return this.error;
    }
}
