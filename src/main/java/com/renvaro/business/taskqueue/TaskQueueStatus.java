/*
 * Outcome of a run. The numeric values rank outcomes so callers can compare them, as
 * TaskQueueManager does against PartialSuccess.
 */
package com.renvaro.business.taskqueue;

public enum TaskQueueStatus {

    NotSet(0),
    Failed(1),
    PartialSuccess(2),
    Succeeded(3);

    private int value;

    private TaskQueueStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
