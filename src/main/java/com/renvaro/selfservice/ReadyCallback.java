package com.renvaro.selfservice;

/**
 * An initialisation callback that only cares about the application becoming ready (or failing to).
 */
public abstract class ReadyCallback implements InitialisationCallback {

    @Override
    public void onMessage(String message) {
    }

    public abstract void onError(String message);
}
