package com.renvaro.common;

import com.renvaro.exceptions.FormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Define a backoff schedule using a series of pairs <retryCount>:<delayInSeconds>
 * so for example to describe the following schedule "wait 5 seconds after the first 2 attempts
 * then 10 seconds for the next 3 attempts, then 20 seconds for the next 5 attempts, then
 * 180 seconds for the next 5 attempts and 600 seconds for subsequent attempts", you should initialize
 * as new BackoffSchedule("2:5|5:10|10:20|15:180", 600)
 */
public class BackoffSchedule implements DelaySchedule {

    /**
     * Each pair is (cumulative attempt threshold, delay in seconds). Pairs are checked in list
     * order, so thresholds must ascend for the schedule to behave as documented.
     */
    private List<Pair<Integer, Integer>> steps;
    private int attempts;
    private int baseDelay;
    private int millisPerUnit;
    private int lastDelay;

    /**
     * Creates a new instance specifying the schedule as a series of items of form <number>:<scalar>
     * sperated by |, so for example 2:5|5:10|10:20|15:180, refer to this schedule to define a schedule
     * for the delay of the next attempt which is 5 seconds for the first 2 attempts, 10
     * seconds for the next 3 attemps, 20 seconds for the next 5 attempts and then 3 minutes for
     * the next 5 attempts
     *
     * @param steps     - the delay steps schedule
     * @param baseDelay - the base delay in seconds to use when none of the step thresholds match
     */
    public BackoffSchedule(String steps, Integer baseDelay) {
        attempts = 0;
        this.baseDelay = baseDelay;
        this.parseSteps(steps);
        // Delays are configured in seconds and returned in milliseconds, so 5 becomes 5000.
        this.millisPerUnit = 1000;
    }

    /**
     * Creates a new instance using a default schedule 2:5|5:10|10:20|15:180, refer to this schedule to
     * define a schedule for the delay of the next attempt which is 5 seconds for the first 2 attempts, 10
     * seconds for the next 3 attemps, 20 seconds for the next 5 attempts and then 3 minutes for
     * the next 5 attempts, with a base delay of 600 seconds
     */
    public BackoffSchedule() {
        this("2:5|5:10|10:20|15:180", 600);
    }

    private void parseSteps(String steps) {
        com.renvaro.common.Preconditions.checkNotNull(steps, "steps");
        this.steps = new ArrayList<Pair<Integer, Integer>>();
        // Empty items are skipped, so a doubled or trailing separator such as "2:5||5:10|" still
        // parses.
        for (String item : steps.split("\\|")) {
            {
                if (StringUtils.isNullOrEmpty(item) == false) {
                    if (item.indexOf(':') < 0) {
                        throw new FormatException("Pair is not correctly defined, correct format is <threshold>:<value> where <threshold> and <integer> are both integers");
                    }
                    // Text that is not an integer on either side of the colon makes
                    // Integer.parseInt throw NumberFormatException.
                    Pair<Integer, Integer> pair = new Pair<Integer, Integer>(Integer.parseInt(StringUtils.substringBefore(item, ':')),
                            Integer.parseInt(StringUtils.substringAfter(item, ':')));
                    this.steps.add(pair);
                }
            }
        }
    }

    private int computeDelay() {
        int delayMilliSeconds = baseDelay;
        for (Pair<Integer, Integer> pair : steps) {
            // The first pair whose threshold exceeds the attempts made so far wins. With the
            // default schedule, attempts 0-1 give 5, 2-4 give 10, 5-9 give 20, 10-14 give 180, and
            // 15 onwards fall through to the base delay of 600.
            if (attempts < pair.getFirst()) {
                delayMilliSeconds = pair.getSecond();
                break;
            }
        }

        // Despite its name, delayMilliSeconds holds seconds until this multiplication.
        return delayMilliSeconds * millisPerUnit;
    }

    /* (non-Javadoc)
     * @see com.renvaro.common.DelaySchedule#nextDelay()
     */
    @Override
    public int nextDelay() {

        // The delay is computed from the count before it is incremented, so the first call uses
        // attempts 0.
        lastDelay = computeDelay();
        attempts++;
        return lastDelay;
    }

    /* (non-Javadoc)
     * @see com.renvaro.common.DelaySchedule#getTimeUnit()
     */
    @Override
    public TimeUnit getTimeUnit() {
        return TimeUnit.MILLISECONDS;
    }

    /* (non-Javadoc)
     * @see com.renvaro.common.DelaySchedule#peekDelay()
     */
    @Override
    public int peekDelay() {
        // Returns the value nextDelay would return, but leaves attempts unchanged.
        return computeDelay();
    }

    /**
     * Gets the delay before the next attempt in seconds, without counting the attempt
     */
    @Override
    public int getDelaySeconds() {
        // toSeconds truncates, so 1500 ms would report 1; with whole-second steps the result is
        // exact.
        return (int) getTimeUnit().toSeconds(peekDelay());
    }

    /**
     * Resets the attempts count to 0, so the delays start again from the beginning of the schedule
     */
    @Override
    public void reset() {
        // lastDelay is not cleared.
        attempts = 0;
    }
}
