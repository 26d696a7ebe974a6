package com.renvaro.business.auth;

/**
 * The app's authentication set-up, given to {@link CredentialsManager#init(AuthConfig)}. The app
 * supplies the obfuscated-named members; the rest of the code calls the readable ones.
 */
public abstract class AuthConfig {

    /**
     * The Android account type of the app's accounts (also the type of their auth tokens).
     */
    public abstract String a();

    /**
     * The activity that asks the user to sign in.
     */
    public abstract Class<?> c();

    /**
     * Whether the app may be used before signing in.
     */
    public abstract boolean d();

    /**
     * An activity showing the account's details, or null when the app has none.
     */
    public abstract Class<?> f();

    public String getAccountType() {
        return a();
    }

    public String getAuthTokenType() {
        return a();
    }

    public Class<?> getLoginActivityClass() {
        return c();
    }

    public boolean supportsDirectLogin() {
        return d();
    }

    public boolean isUnencryptedAccessAllowed() {
        return d();
    }

    /**
     * The status-bar notifications shown when the stored credentials are rejected; null for none.
     */
    public AuthDetails getAuthDetails() {
        return null;
    }
}
