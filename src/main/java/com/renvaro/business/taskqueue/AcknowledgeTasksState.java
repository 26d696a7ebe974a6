/*
 * After updates are applied, submits a TaskDelivered event for every new and updated task the
 * machine collected, then finishes the result and moves to CompleteState. Any throwable along the
 * way moves the machine to FatalErrorState instead. Returning the base result keeps the machine's
 * loop running into the next state.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;

import java.io.Closeable;

import org.joda.time.DateTime;

class AcknowledgeTasksState extends TaskQueueState implements Closeable {

    private boolean closed = false;
    private CommsErrorState commsErrorState;

    @Override
    public boolean process(TaskQueueStateMachine machine) {
        AppLog.log(LogLevel.Trace, "TaskQueue AcknowledgeTasksState: Process");
        try {
            for (TaskRecord task : machine.collectTasksForAcknowledgement()) {
                TaskEventManager.Instance.submitEvent(
                        "TaskDelivered",
                        task.getPrimaryWorkingTask(),
                        task.getPrimaryWorkingTask().getId().toString(),
                        DataFormat.Json,
                        DateTime.now());
            }
            // Finishing here and again in CompleteState gives the same status, because finish
            // recomputes it from the same errors.
            machine.finishResult();
            machine.setState(new CompleteState());
        } catch (Throwable e) {
            machine.setState(new FatalErrorState(e, this));
        }
        return super.process(machine);
    }

    @Override
    public void close() {
        if (!this.closed) {
            // Request comms error state closes
            if (this.commsErrorState != null) {
                this.commsErrorState.close();
                this.commsErrorState = null;
            }

            this.closed = true;
        }
    }

}
