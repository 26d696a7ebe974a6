/*
 * Contract for a wait time that adapts as callers report each success or failure.
 */
package com.renvaro.business;

public interface WaitTimeStrategy {

    public int getWaitTime();

    public void onSuccess();

    public void onFailure();
}
