/*
 * Obtains an identity token for a user name and password from the service that ServiceLocator
 * resolves as "Identity". run clears the token and the error first, so after a failed run getToken
 * returns null and getError holds the cause.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.settings.Settings;
import com.renvaro.logging.AppLog;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.logging.LogLevel;

import java.net.URL;

public class AuthenticateAction implements AuthAction {
    private static final String logTag = AuthenticateAction.class.getName();
    private String token;
    private Exception error;

    private String userName;
    private String password;

    public AuthenticateAction(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public boolean run() {
        this.token = null;

        boolean success = true;

        try {
            this.error = null;

            // Lookup or URL errors land in the generic catch and are wrapped like any other
            // failure.
            URL endpoint = new URL(ServiceLocator.Instance.requestService("Identity"));

            // The client is built with no token, since this call is what obtains one.
            IdentityService identity = new IdentityService(endpoint, Settings.Defaults.isKeepAliveHttps(), userName, null);

            this.token = identity.getToken(userName, password);

            AppLog.log(logTag, LogLevel.Trace, String.format("Successfully authenticated user '%s'", userName));
        }
        catch(NonRetryableAuthException e) {
            // Stored unwrapped so callers can tell a non-retryable failure apart from the
            // AuthenticationOperationException set below.
            AppLog.log(LogLevel.Warning, e, "Error running identity service action AuthenticateAction");

            this.error = e;

            success = false;
        }
        catch(Exception e) {
            AppLog.log(LogLevel.Warning, e, "Error running identity service action AuthenticateAction");

            // Every other failure, including a bad endpoint, is wrapped so callers see one
            // exception type.
            this.error = new AuthenticationOperationException(e);

            success = false;
        }

        return success;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public Exception getError() {
        return this.error;
    }


}
