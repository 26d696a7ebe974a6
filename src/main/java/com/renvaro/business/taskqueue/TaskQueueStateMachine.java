/*
 * Drives one sync run as a loop over state objects, starting at IdentifyTasksState. Each state's
 * process does its work, sets the next state and returns whether the loop should continue. The
 * machine owns the TaskQueueResult that states fill through its add methods. Close lets a
 * Closeable current state release waits or retry states. A run ends when a terminal state returns
 * false.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.CollectionUtils;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class TaskQueueStateMachine implements Closeable {

    private TaskManager taskFactory;
    private TaskQueueState state;
    private boolean finished = false;
    private TaskQueueResult result;
    private boolean forced;


    public TaskQueueStateMachine(TaskManager taskFactory) {
        this.state = new IdentifyTasksState();
        this.taskFactory = taskFactory;
        this.result = new TaskQueueResult();
    }

    TaskManager getTaskFactory() {
        return taskFactory;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    List<TaskRecord> collectTasksForAcknowledgement() {
        for (TaskRecord task : result.getNewTasks()) {
            AppLog.log(LogLevel.Information, "Acknowledging new task " + task.getTaskId());
        }

        for(TaskRecord task : result.getUpdatedTasks()) {
            AppLog.log(LogLevel.Information, "Acknowledging updated  task " + task.getTaskId());
        }
        // New tasks come before updated ones in the returned list.
        return CollectionUtils.concat(result.getNewTasks(), result.getUpdatedTasks());
    }

    public void finishResult() {
        this.result.finish();
    }

    void setState(TaskQueueState state) {
        AppLog.log(LogLevel.Trace, "TaskQueueStateMachine: setting state to " + state.getClass().getName());
        this.state = state;
    }

    void addNewTask(TaskRecord task) {
        this.result.addNewTask(task);
    }

    void addUpdatedTask(TaskRecord task) {
        this.result.addUpdatedTask(task);
    }

    void incrementUpdateCount(TaskRecord task) {
        this.result.incrementUpdateCount(task);
    }

    void addNonFatalError(Throwable error) {
        AppLog.logError(error, "TaskQueueStateMachine: non-fatal error occurred");
        this.result.addError(error, false);
    }

    void addFatalError(Throwable error) {
        // A CommsErrorState built from a request with no exception passes null here; this
        // substitute keeps null out of the result's error list.
        if (error == null) {
            error = new TaskQueueUnknownException("Unknown error while processing the TaskQueueStateMachine. This is likely down to a network issue, but no exception was reported.");
            error.fillInStackTrace();
        }
        AppLog.logError(error, "TaskQueueStateMachine: Fatal error occurred");
        this.result.addError(error, true);
    }

    public TaskQueueResult run() {
        // Loops until a state returns false. Finished is set only by close, so a closed machine
        // stops before the next process call.
        try {
            while (!finished && this.state.process(this)) ;
        } catch (Throwable error) {
            AppLog.logError(error, String.format(
                    "Unhandled exception in state %1$s of TaskQueueStateMachine",
                    this.state.getClass().getName()));
            // Any throwable escaping a state becomes a fatal error that is processed once, which
            // also finishes the result.
            setState(new FatalErrorState(error, this.state));
            this.state.process(this);
        }

        return this.result;

    }

    @Override
    public void close() throws IOException {
        // Skipped once finished, so a second close does nothing.
        if (!finished && this.state != null && this.state instanceof Closeable) {
            ((Closeable) this.state).close();
        }
        finished = true;
    }

}
