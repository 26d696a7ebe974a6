/*
 * Applies each identified task update in order. Deleted tasks are abandoned, and updates without
 * data are downloaded first. The data is then used to create or refresh a task, and the outcome is
 * recorded on the machine. NextUpdate is kept across process calls, so after a failed download
 * sends the machine to a CommsErrorState whose next state is this instance, processing resumes at
 * the update that failed. When all updates are handled the machine moves to AcknowledgeTasksState;
 * any uncaught throwable ends the run as fatal.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.DownloadTaskRequest;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.UpdateKind;

import java.io.Closeable;
import java.util.List;

public class UpdateTasksState extends TaskQueueState implements Closeable {

    private List<TaskUpdateInfo> updates;
    private CommsErrorState retryState;
    /**
     * Set by downloadAndApply when a request fails; it stops the loop and keeps this state from
     * choosing AcknowledgeTasksState.
     */
    private boolean downloadFailed;
    /**
     * Index of the next update to handle; it survives retries.
     */
    private int nextUpdate;

    UpdateTasksState(List<TaskUpdateInfo> updates) {
        this.updates = updates;
    }

    @Override
    public boolean process(TaskQueueStateMachine machine) {
        try {
            // Reset on every pass so a retried pass is not treated as failed from the start.
            downloadFailed = false;
            for (; nextUpdate < this.updates.size(); nextUpdate++) {
                TaskUpdateInfo update = this.updates.get(nextUpdate);

                AppLog.log(LogLevel.Information, "Task update received for " + update.getId());

                if (update.getStatus() != UpdateKind.Deleted) {
                    if (update.getTaskData() == null) {
                        downloadAndApply(machine, update);
                        if (downloadFailed) {
                            // Breaking skips the loop increment, so nextUpdate still points at the
                            // failed update. With three updates and the second failing, the retry
                            // resumes at index 1 and the first is not applied again.
                            break;
                        }
                    } else {
                        applyUpdate(update, machine);
                    }
                } else {
                    TaskRecord task = machine.getTaskFactory().getTask(update.getId());
                    // Only a scheduled task is abandoned; a missing or unscheduled one is skipped
                    // without counting.
                    if (task != null && task.isScheduled()) {
                        task.abandon();
                        machine.incrementUpdateCount(task);
                    }
                }
            }
            // After a failed download the state already points at the retry state, which must not
            // be overwritten.
            if (!downloadFailed) {
                machine.setState(new AcknowledgeTasksState());
            }
        } catch (Throwable e) {
            machine.setState(new FatalErrorState(e, this));
        }
        return super.process(machine);
    }

    private void downloadAndApply(TaskQueueStateMachine machine, TaskUpdateInfo update) throws TaskUpdateCancelledException, FailedToSaveTaskException {
        DownloadTaskRequest request = new DownloadTaskRequest(update.getId());
        try {
            CommsScheduler.Instance.send2(request);
            if (request.isCancelled()) {
                AppLog.log(LogLevel.Trace, "TaskQueueDownloadingState: request cancelled");
                throw new TaskUpdateCancelledException(AppContext.getContext().
                        getString(R.string.business_task_update_cancelled));
            } else if (request.isSucceeded()) {
                // A successful reply without task data is logged and skipped, and the loop moves
                // on to the next update.
                if (request.hasTask()) {
                    update.setTaskData(request.getTask());
                    applyUpdate(update, machine);
                    AppLog.log(LogLevel.Trace,
                            String.format("TaskQueueDownloadingState: downloaded data for task %1$s",
                                    update.getId().toString()));
                } else {
                    AppLog.log(LogLevel.Trace,
                            String.format("TaskQueueDownloadingState: no task data is available for task Id %1$s",
                                    update.getId().toString()));
                }
            } else {
                AppLog.log(LogLevel.Error, request.getException(),
                        String.format("TaskQueueDownloadingState: failed to get data for task %1$s",
                                update.getId().toString()));

                // One retry state is reused across failures in this instance, with its error
                // replaced each time.
                if (retryState == null) {
                    retryState = new CommsErrorState(request.getException(), this);
                } else {
                    retryState.setError(request.getException());
                }
                downloadFailed = true;
                machine.setState(retryState);
            }
        } finally {
            request.close();
        }
    }

    private void applyUpdate(TaskUpdateInfo update, TaskQueueStateMachine machine) throws FailedToSaveTaskException {
        // A FailedToSaveTaskException thrown while applying escapes to process and ends the run as
        // fatal. A failed creation is only recorded as non-fatal, so later updates still run.
        if (update.getStatus() == UpdateKind.New) {
            TaskRecord newTask = createTaskRecordingFailure(update, machine);
            if (newTask != null) {
                machine.addNewTask(newTask);
            }
        } else if (update.getStatus() == UpdateKind.Updated) {
            TaskRecord task = machine.getTaskFactory().getTask(update.getId());
            // An update for a task not known locally is ignored.
            if (task != null) {
                task.refresh(update);
                machine.addUpdatedTask(task);
            }
        }
    }

    private static TaskRecord createTaskRecordingFailure(TaskUpdateInfo update, TaskQueueStateMachine machine) {
        TaskRecord taskResult = null;
        try {
            taskResult = createTask(update, machine.getTaskFactory());
        } catch (TaskCreationFailedException e) {
            machine.addNonFatalError(e);
        }
        return taskResult;
    }

    private static TaskRecord createTask(TaskUpdateInfo update, TaskManager factory) throws TaskCreationFailedException {
        try {
            return factory.createTask(update);
        } catch (Exception e) {
            // Any creation failure is wrapped with the task id, form type and original message for
            // the non-fatal error list.
            throw new TaskCreationFailedException(String.format(
                    "An error occurred trying to create task Id %1$s of type %2$s: %3$s",
                    update.getId().toString(), update.getFormTypeId(), e.getMessage()), e);
        }
    }

    @Override
    public void close() {
        if (retryState != null) {
            retryState.close();
            retryState = null;
        }
    }

}
