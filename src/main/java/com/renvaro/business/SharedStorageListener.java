package com.renvaro.business;

/**
 * Fired by SharedStorage.setValue with the bare key, without its account prefix.
 */
public interface SharedStorageListener {

    /**
     * Triggered when a shared value is changed.
     *
     * @param key      Key that has changed.
     * @param oldValue Old value for key.
     * @param newValue New value for the key.
     */
    void onSharedValueChanged(String key, String oldValue, String newValue);
}
