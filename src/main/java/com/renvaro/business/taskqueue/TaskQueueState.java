/*
 * Base state; returning true from process tells the machine to keep looping.
 */
package com.renvaro.business.taskqueue;

abstract class TaskQueueState {
    public boolean process(TaskQueueStateMachine machine) {
        return true;
    }
}
