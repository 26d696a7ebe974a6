/*
 * First state of each run: asks the server, through the comms scheduler, which tasks changed and
 * picks the next state from the reply. A list of updates goes to UpdateTasksState. An empty or
 * null list goes straight to CompleteState, with no acknowledgement. A failed request goes to a
 * CommsErrorState that later returns here to retry the whole identification. Cancellation and
 * other exceptions become fatal.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.IdentifyTasksRequest;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.TaskUpdateInfo;

import java.io.Closeable;
import java.util.List;

class IdentifyTasksState extends TaskQueueState implements Closeable {

    /**
     * Kept across retries so repeated failures reuse one waiting state; it is closed along with
     * this state.
     */
    private CommsErrorState retryState;

    @Override
    public boolean process(TaskQueueStateMachine machine) {
        final String TAG = "TaskQueueIdentificationState";
        AppLog.log(TAG, LogLevel.Trace, "TaskQueueIdentificationState: Process");
        try {
            AppLog.log(TAG, LogLevel.Trace, "TaskQueueIdentificationState: identifying tasks");
            IdentifyTasksRequest request = new IdentifyTasksRequest(machine.getTaskFactory(), machine.isForced());
            try {
                // The request's outcome flags are read right after send2 returns.
                CommsScheduler.Instance.send2(request);

                if (request.isCancelled()) {
                    AppLog.log(TAG, LogLevel.Trace, "TaskQueueIdentificationState: request cancelled");
                    // Thrown inside the try, so the outer catch turns the cancellation into a
                    // FatalErrorState carrying this message.
                    throw new TaskUpdateCancelledException(
                            AppContext.getContext().
                                    getString(R.string.business_task_update_cancelled));
                } else if (request.isSucceeded()) {
                    List<TaskUpdateInfo> updates = request.getTasks();
                    if (updates != null && updates.size() > 0) {
                        AppLog.log(TAG, LogLevel.Trace,
                                String.format("TaskQueueIdentificationState: Identified and downloaded %1$s task updates",
                                        updates.size()));
                        machine.setState(new UpdateTasksState(updates));
                    } else {
                        AppLog.log(TAG, LogLevel.Trace, "TaskQueueIdentificationState: no task updates");
                        machine.setState(new CompleteState());
                    }
                } else {
                    if (request.getException() == null) {
                        AppLog.log(TAG, LogLevel.Error,
                                "TaskQueueIdentificationState: failed to get task updates (NO EXCEPTION SUPPLIED)");
                    } else {
                        AppLog.log(TAG, LogLevel.Error, request.getException(),
                                "TaskQueueIdentificationState: failed to get task updates");
                    }

                    // The exception may be null here. The machine's fatal-error handling
                    // substitutes a TaskQueueUnknownException if that error is ever made fatal.
                    if (retryState == null) {
                        retryState = new CommsErrorState(request.getException(), this);
                    } else {
                        retryState.setError(request.getException());
                    }
                    machine.setState(retryState);
                }
            } finally {
                // Closes the request whatever the outcome, including the cancellation throw.
                request.close();
            }
        } catch (Exception e) {
            // Only Exception is caught here. An Error reaches the machine's own catch in run,
            // which also ends the run as fatal.
            machine.setState(new FatalErrorState(e, this));
        }
        return super.process(machine);
    }

    @Override
    public void close() {
        if (retryState != null) {
            retryState.close();
            retryState = null;
        }
    }
}
