package com.renvaro.common;

/**
 * Single-method callback run through execute; it takes no input and returns no result.
 */
public interface Task {
    /**
     * Invokes the task
     */
    void execute();
}
