package com.renvaro.common;

/**
 * Waits between attempts, following a delay schedule
 */
public interface RetryTimer {

    /**
     * The schedule of the waits
     */
    DelaySchedule getSchedule();

    /**
     * Waits for the schedule's next delay, or until signalled or cancelled
     */
    void waitForRetry();

    /**
     * Ends the current wait early
     */
    void signal();

    /**
     * Cancels the timer, releasing any waiter
     */
    void close();
}
