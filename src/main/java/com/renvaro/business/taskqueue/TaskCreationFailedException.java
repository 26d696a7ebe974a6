/*
 * Wraps a failure while creating a task from an update; UpdateTasksState records it as a non-fatal
 * error.
 */
package com.renvaro.business.taskqueue;

public class TaskCreationFailedException extends Exception {

    public TaskCreationFailedException() {
    }

    public TaskCreationFailedException(String detailedMessage, Exception innerException) {
        super(detailedMessage, innerException);
    }

}
