/*
 * Fetches a user record through a supplied IdentityService and exposes it through getUser. Any
 * exception is logged and stored wrapped in AuthenticationOperationException, and run then returns
 * false.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.identity.GetUserResult;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.logging.LogLevel;

public class GetUserAction implements AuthAction {
    private GetUserResult user;
    private AuthenticationOperationException error;

    private IdentityService service;
    private String userName;


    public GetUserAction(IdentityService service, String userName)
    {
        this.service = service;
        this.userName = userName;
    }

    @Override
    public boolean run() {

        boolean success;

        try {
            // Cleared first so that a later success reports no error.
            this.error = null;

            // user is assigned only on success, so after a failed run getUser still returns the
            // result of the last successful run, or null if there was none.
            this.user = service.getUser(userName);

            success = true;
        }
        catch(Exception e) {
            AppLog.log(LogLevel.Warning, e, "Error running identity service action GetUserAction");

            this.error = new AuthenticationOperationException(e);

            success = false;
        }

        return success;
    }

    public GetUserResult getUser() {
        return this.user;
    }

    @Override
    public Exception getError() {
        return this.error;
    }
}
