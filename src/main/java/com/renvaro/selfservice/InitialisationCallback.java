package com.renvaro.selfservice;

/**
 * Receives the progress messages of the application's background initialisation and is told when it is ready.
 */
public interface InitialisationCallback {
    void onMessage(String message);

    void onReady();
}
