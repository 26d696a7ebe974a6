package com.renvaro.business;

/**
 * Notified for one key at a time, with old and new values as strings.
 */
public interface PropertyChangeListener {
    /**
     * Triggered when a property is changed.
     *
     * @param key      Key that has changed.
     * @param oldValue Old value for the key.
     * @param value    New value for the key.
     */
    void onPropertyChanged(String key, String oldValue, String value);
}
