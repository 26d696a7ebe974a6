package com.renvaro.business;

/**
 * Receives the whole properties object each time it has been loaded.
 */
public interface UserPropertiesListener {
    /**
     * Triggered when user properties are loaded.
     *
     * @param properties User properties for some user.
     */
    void onUserPropertiesLoaded(UserProperties properties);
}
