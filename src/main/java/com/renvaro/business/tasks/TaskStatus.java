/*
 * The lifecycle statuses a task can hold, each mapped to a fixed integer that getValue returns.
 */
package com.renvaro.business.tasks;

public enum TaskStatus {
    New(0),
    NotStarted(1),
    InProgress(2),
    Completing(3),
    Complete(4),
    Abandoned(5),
    Deleted(6);

    private int value;

    TaskStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
