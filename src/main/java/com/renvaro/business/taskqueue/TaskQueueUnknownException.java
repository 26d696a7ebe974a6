/*
 * Substituted by the state machine when a fatal error arrives without an exception.
 */
package com.renvaro.business.taskqueue;

public class TaskQueueUnknownException extends Exception {

    public TaskQueueUnknownException() {
    }

    public TaskQueueUnknownException(String message) {
        super(message);
    }

}
