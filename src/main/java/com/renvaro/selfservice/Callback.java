/*
 * Declares one no-argument hook, onComplete, for implementers to run.
 */
package com.renvaro.selfservice;

public interface Callback {
    public void onComplete();
}
