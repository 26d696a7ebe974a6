/*
 * The download stages a task resource passes through, each with a fixed integer.
 */
package com.renvaro.business.tasks;

public enum ResourceState {
    NotDownloaded(0),
    Downloading(1),
    Downloaded(2);

    private int value;
    ResourceState(int value) {
        this.value = value;
    }
}
