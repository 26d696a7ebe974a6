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
     * Ends the current wait, and makes later waits return at once until reset
     */
    void cancel();

    /**
     * Starts the schedule again from its first attempt and lifts a cancel
     */
    void reset();

    /**
     * Cancels the timer, releasing any waiter
     */
    void close();
}
