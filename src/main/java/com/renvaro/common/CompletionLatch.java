package com.renvaro.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CompletionLatch {
    /**
     * volatile so that a latch replaced by reset is seen by threads that call release or await
     * afterwards.
     */
    private volatile CountDownLatch latch;
    private final Integer lock = -1;

    /**
     * Initializes a new instance of the CompletionLatch class.
     *
     * @param initValue true if latch is initialized as released
     */
    public CompletionLatch(boolean initValue) {
        // A count of 0 starts released, while a count of 1 blocks until one release.
        if (initValue) latch = new CountDownLatch(0);
        else latch = new CountDownLatch(1);
    }

    /**
     * Release the latch, so that threads blocking on 'Await' are able to continue
     */
    public void release() {
        // Counting down an already released latch has no effect.
        latch.countDown();
    }

    /**
     * Reset latch back into unreleased state
     */
    public void reset() {
        synchronized (lock) {
            // Only a released latch is replaced, so resetting an unreleased latch keeps current
            // waiters on it.
            if (latch.getCount() == 0) {
                latch = new CountDownLatch(1);
            }
        }
    }

    /**
     * Waits for the latch to be released
     *
     * @throws InterruptedException Thread which is waiting is interrupted
     */
    public void await() throws InterruptedException {
        latch.await();
    }

    /**
     * Waits for the latch to be released or for the timout to occur
     *
     * @param duration timeout duration
     * @param timeUnit the unit of the timeout duration
     * @throws InterruptedException Thread which is waiting is interrupted
     */
    public boolean awaitTimeout(int duration, TimeUnit timeUnit) throws InterruptedException {
        return latch.await(duration, timeUnit);
    }
}
