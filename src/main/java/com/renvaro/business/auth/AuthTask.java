/*
 * Runs one login attempt for a user name and password, then passes the outcome to the subclass's
 * onResult on the same thread. Login goes through LoginManager.login, and any Throwable it raises
 * is logged and wrapped in an AuthResult, so failures arrive as results rather than exceptions.
 */
package com.renvaro.business.auth;

import android.content.Context;

import com.renvaro.business.AuthResult;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

public abstract class AuthTask implements Runnable {

    private boolean cacheOnly = false;
    private String userName;
    private String password;
    private Context context;

    public AuthTask(Context context, String userName, String password) {
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void run() {
        AuthResult result = authenticate();
        onResult(result);
    }

    protected AuthResult authenticate() {
        AuthResult result = null;
        try {
            result = LoginManager.login(context, userName, password, cacheOnly);
        } catch (Throwable ex) {
            AppLog.log(LogLevel.Warning, ex, String.format("Error authenticating user '%s'", userName));
            result = new AuthResult(ex);
        }
        return result;
    }

    protected abstract void onResult(AuthResult result);
}
