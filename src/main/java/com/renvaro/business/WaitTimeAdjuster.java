/*
 * Adapts a wait time from reported outcomes. A high success ratio raises it and a high failure
 * ratio lowers it, each time by half the gap between the previous and initial wait times, and a
 * step of 10 or less counts as no change. The success and failure counters reset whenever a step
 * is applied, while attempts keeps growing and sets how many samples are needed before the ratios
 * are checked.
 */
package com.renvaro.business;

import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

public class WaitTimeAdjuster implements WaitTimeStrategy {

    /**
     * One sample is required during the first 5 attempts, 3 up to the 10th attempt, and 5 after
     * that.
     */
    private int getThreshold() {
        int val = 1;
        if (this.attempts <= 5) {
            val = 1;
        } else if (this.attempts <= 10) {
            val = 3;
        } else {
            val = 5;
        }

        return val;
    }

    private int getTotalSamples() {
        return this.successes + this.failures;
    }

    private double getSuccessRatio() {
        return (double) this.successes / this.getTotalSamples();
    }

    private double getFailureRatio() {
        return 1 - getSuccessRatio();
    }

    private double getRatioThreshold() {
        return 0.7;
    }

    /**
     * E.g. previous 100 and initial 60 give 20; previous 70 and initial 60 give 5, which is
     * treated as 0, and a negative difference also yields 0.
     */
    private int computeStep() {
        int val = (previousWaitTime - initialWaitTime) / 2;

        if (val <= 10)
            val = 0;

        return val;
    }
    private int successes;
    private int failures;
    private int attempts;
    private int waitTime;
    private int previousWaitTime;
    private int initialWaitTime;

    @Override
    public int getWaitTime() {
        return waitTime;
    }
    public WaitTimeAdjuster(int currentWaitTime, int previousWaitTime) {
        AppLog.log(LogLevel.Trace,"Wait time initialised to " + currentWaitTime);
        this.waitTime = currentWaitTime;
        this.initialWaitTime = currentWaitTime;
        this.previousWaitTime = previousWaitTime;
    }

    @Override
    public void onSuccess() {
        this.attempts++;
        this.successes++;

        if (getTotalSamples() >= getThreshold()) {
            if (getSuccessRatio() > getRatioThreshold()) {
                increaseWait();
            }

        }
    }

    /**
     * The current wait becomes the initial one first, so the step is half of previousWaitTime
     * minus the current wait, e.g. wait 60 and previous 100 give a step of 20 and a new wait of
     * 80.
     */
    private void increaseWait() {
        initialWaitTime = waitTime;
        int step = computeStep();
        waitTime += step;

        if (step > 0) {
            successes = 0;
            failures = 0;
            AppLog.log(LogLevel.Trace, "Increasing wait time to " + waitTime);
        } else {
            AppLog.log(LogLevel.Trace, "Maintaining wait time at " + waitTime);
        }
    }

    @Override
    public void onFailure() {
        this.attempts++;
        this.failures++;

        // When the very first outcome is a failure, the wait drops at once, before any ratio is
        // checked.
        if (getTotalSamples() == 1) {
            decreaseWait();
        } else if (getTotalSamples() >= getThreshold()) {
            if (getFailureRatio() > getRatioThreshold()) {
                decreaseWait();
            }
        }
    }

    /**
     * E.g. wait 100 and initial 60: previous becomes 100, the step is 20 and the wait drops to 80;
     * with a zero step the wait snaps back to initialWaitTime.
     */
    private void decreaseWait() {
        previousWaitTime = waitTime;

        int step = computeStep();
        if (step > 0) {
            waitTime -= step;
            successes = 0;
            failures = 0;

            AppLog.log(LogLevel.Trace, "Decreasing wait time at " + waitTime);
        } else {

            waitTime = initialWaitTime;
            AppLog.log(LogLevel.Trace, "Maintaining wait time at " + waitTime);
        }
    }
}
