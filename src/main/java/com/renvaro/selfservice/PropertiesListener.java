package com.renvaro.selfservice;

/**
 * Told when the signed-in user's properties have been stored again.
 */
public interface PropertiesListener {
    void onPropertiesChanged();
}
