/*
 * Ends the run by recording its error as fatal on the machine's result, so the status becomes
 * Failed, then finishes through TerminalState.
 */
package com.renvaro.business.taskqueue;

class FatalErrorState extends TerminalState {

    private Throwable error;

    FatalErrorState(Throwable error, TaskQueueState lastState) {
        this.error = error;
    }

    @Override
    public boolean process(TaskQueueStateMachine machine) {
        machine.addFatalError(error);
        return super.process(machine);
    }

}
