/*
 * Declares one method, process, taking no arguments and returning nothing.
 */
package com.renvaro.business.tasks;

public interface QueueWorker {
    void process();
}
