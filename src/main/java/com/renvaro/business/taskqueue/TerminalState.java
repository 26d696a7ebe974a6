/*
 * Final states finish the result and return false, which ends the machine's loop.
 */
package com.renvaro.business.taskqueue;

abstract class TerminalState extends TaskQueueState {
    @Override
    public boolean process(TaskQueueStateMachine machine) {
        machine.finishResult();
        return false;
    }
}
