/*
 * Log severities, each tied to a fixed integer from 0 for Trace up to 5 for Fatal, read back
 * through getValue.
 */
package com.renvaro.services.logging;

public enum LogLevel {
    Trace(0),
    Information(1),
    StartUp(2),
    Warning(3),
    Error(4),
    Fatal(5);

    private int value;

    private LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
