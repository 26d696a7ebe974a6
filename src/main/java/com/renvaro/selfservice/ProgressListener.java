package com.renvaro.selfservice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gate of the application's background initialisation: it passes progress messages on to the callbacks
 * waiting for it and releases them all once initialisation is complete.
 */
public class ProgressListener {

    private final List<InitialisationCallback> callbacks = new CopyOnWriteArrayList<InitialisationCallback>();
    private String message;
    private boolean complete;

    public void setMessage(String message) {
        this.message = message;
        for (InitialisationCallback callback : callbacks) {
            callback.onMessage(message);
        }
    }

    public void update(String message) {
        setMessage(message);
    }

    public void complete() {
        synchronized (this) {
            complete = true;
        }
        for (InitialisationCallback callback : callbacks) {
            callbacks.remove(callback);
            callback.onReady();
        }
    }

    public void addCallback(InitialisationCallback callback) {
        synchronized (this) {
            if (!complete) {
                callbacks.add(callback);
                if (message != null) {
                    callback.onMessage(message);
                }
                return;
            }
        }
        callback.onReady();
    }

    public void removeCallback(InitialisationCallback callback) {
        callbacks.remove(callback);
    }
}
