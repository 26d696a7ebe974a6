package com.renvaro.business.auth;

/**
 * The app's authentication set-up, given to {@link CredentialsManager#init(AuthConfig)}.
 */
public abstract class AuthConfig {

    /**
     * The Android account type of the app's accounts (also the type of their auth tokens).
     */
    public abstract String getAccountType();

    /**
     * The activity that asks the user to sign in.
     */
    public abstract Class<?> getLoginActivityClass();

    /**
     * Whether the app may be used before signing in.
     */
    public abstract boolean supportsDirectLogin();

    /**
     * An activity showing the account's details, or null when the app has none.
     */
    public abstract Class<?> getAccountDetailsActivityClass();

    public String getAuthTokenType() {
        return getAccountType();
    }

    public boolean isUnencryptedAccessAllowed() {
        return supportsDirectLogin();
    }

    /**
     * The status-bar notifications shown when the stored credentials are rejected; null for none.
     */
    public AuthDetails getAuthDetails() {
        return null;
    }
}
