package com.renvaro.common;

/**
 * A retry timer over a delay schedule
 */
public class ResourceScope implements RetryTimer {

    private final DelaySchedule schedule;
    private final CompletionLatch wakeUp = new CompletionLatch(false);
    private volatile boolean cancelled;

    /**
     * Creates a timer waiting for the delays of the schedule
     *
     * @param schedule the delays between attempts
     */
    public ResourceScope(DelaySchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public DelaySchedule getSchedule() {
        return schedule;
    }

    @Override
    public void waitForRetry() {
        if (cancelled) {
            return;
        }
        try {
            wakeUp.awaitTimeout(schedule.nextDelay(), schedule.getTimeUnit());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!cancelled) {
            wakeUp.reset();
        }
    }

    @Override
    public void signal() {
        wakeUp.release();
    }

    public void cancel() {
        cancelled = true;
        wakeUp.release();
    }

    public void reset() {
        schedule.reset();
        cancelled = false;
        wakeUp.reset();
    }

    @Override
    public void close() {
        cancel();
    }
}
