package com.renvaro.business.auth;

/**
 * Told the outcome of each sign-in made through {@link LoginManager}.
 */
public interface LoginListener {
    void onLoginSuccess();

    void onLoginFailure();
}
