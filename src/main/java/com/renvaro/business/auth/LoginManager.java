package com.renvaro.business.auth;

import android.content.Context;

import com.renvaro.business.AuthResult;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.actions.ActionRunner;
import com.renvaro.business.auth.actions.AuthenticateAction;
import com.renvaro.business.auth.actions.GetUserAction;
import com.renvaro.business.settings.Settings;
import com.renvaro.common.EventDispatcher;
import com.renvaro.logging.AppLog;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.logging.LogLevel;

import java.net.URL;

/**
 * Signs users in against the Identity service and tracks the sign-ins in progress.
 */
public final class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();

    /** Fault code of the Identity service for a wrong user name or password. */
    static final int INVALID_CREDENTIALS = 54004;
    /** Fault code of an expired security token. */
    private static final int TOKEN_EXPIRED = 54011;

    private static final Object lock = new Object();
    private static int loginsInProgress = 0;

    private static final EventDispatcher<LoginListener, Boolean> listeners = new EventDispatcher<LoginListener, Boolean>() {
        @Override
        protected void notifyListener(LoginListener listener, Boolean succeeded) {
            if (succeeded) {
                listener.onLoginSuccess();
            } else {
                listener.onLoginFailure();
            }
        }
    };

    private LoginManager() {
    }

    /**
     * Signs a user in: gets a token for the user name and password from the Identity service, then
     * the user's details with that token.
     */
    public static AuthResult login(Context context, String userName, String password, boolean cacheOnly) {
        AuthResult result;
        trackLoginAttempt(true);
        try {
            ActionRunner runner = new ActionRunner();
            AuthenticateAction authenticate = new AuthenticateAction(userName, password);
            if (!runner.execute(authenticate)) {
                result = new AuthResult(runner.getError());
            } else {
                URL endpoint = new URL(ServiceLocator.Instance.requestService("Identity"));
                IdentityService identity = new IdentityService(endpoint, Settings.Defaults.isKeepAliveHttps(), userName, authenticate.getToken());
                GetUserAction getUser = new GetUserAction(identity, userName);
                if (!runner.execute(getUser)) {
                    result = new AuthResult(runner.getError());
                } else {
                    result = new AuthResult(getUser.getUser(), authenticate.getToken(), password);
                }
            }
        } catch (Exception e) {
            AppLog.log(TAG, LogLevel.Warning, e, "Sign-in failed for " + userName);
            result = new AuthResult(e);
        } finally {
            trackLoginAttempt(false);
        }

        listeners.fire(result.isSuccessful());
        return result;
    }

    /**
     * Records the start (true) or the end (false) of a sign-in.
     */
    public static void trackLoginAttempt(boolean started) {
        synchronized (lock) {
            if (started) {
                loginsInProgress++;
            } else if (loginsInProgress > 0) {
                loginsInProgress--;
            }
        }
    }

    public static boolean isLoginInProgress() {
        synchronized (lock) {
            return loginsInProgress > 0;
        }
    }

    public static void addListener(LoginListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Whether a service fault code means the user's credentials or token were rejected.
     */
    public static boolean isAuthFailureCode(int faultCode) {
        return faultCode == INVALID_CREDENTIALS || faultCode == TOKEN_EXPIRED;
    }

    /**
     * Whether a rejection may pass by signing in again with the stored credentials.
     */
    public static boolean isTransientFailureCode(int faultCode) {
        return faultCode == TOKEN_EXPIRED;
    }
}
