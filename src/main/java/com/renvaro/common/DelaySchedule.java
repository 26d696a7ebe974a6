package com.renvaro.common;

import java.util.concurrent.TimeUnit;

/**
 * A schedule of delays between attempts
 */
public interface DelaySchedule {

    /**
     * The delay before the next attempt; counts the attempt
     *
     * @return the delay, in getTimeUnit() units
     */
    int nextDelay();

    /**
     * The unit of the delays
     */
    TimeUnit getTimeUnit();

    /**
     * The delay before the next attempt, without counting the attempt
     *
     * @return the delay, in getTimeUnit() units
     */
    int peekDelay();

    /**
     * Starts the schedule again from its first attempt
     */
    void reset();

    /**
     * The delay before the next attempt, in seconds, without counting the attempt
     */
    int getDelaySeconds();
}
