/*
 * Collects what a state-machine run produced: new and updated tasks, errors, and whether any error
 * was fatal. States add to it as they go, and finish derives the final status from the errors.
 * Until finish runs, the status is NotSet.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.TaskRecord;

import java.util.ArrayList;
import java.util.List;

public class TaskQueueResult {

    private boolean failed;
    private TaskQueueStatus status;
    private ArrayList<TaskRecord> newTasks;
    private ArrayList<TaskRecord> updatedTasks;
    private ArrayList<Throwable> errors;
    private int updateCount;

    public List<TaskRecord> getNewTasks() {
        return this.newTasks;
    }

    public List<Throwable> getErrors() {
        return this.errors;
    }

    public List<TaskRecord> getUpdatedTasks() {
        return this.updatedTasks;
    }

    public TaskQueueResult() {
        this.newTasks = new ArrayList<TaskRecord>();
        this.updatedTasks = new ArrayList<TaskRecord>();
        this.errors = new ArrayList<Throwable>();
        this.status = TaskQueueStatus.NotSet;
    }

    /**
     * Every error is kept, but only a fatal one marks the run failed.
     */
    public void addError(Throwable error, boolean isFatal) {
        this.errors.add(error);
        if (isFatal) {
            this.failed = true;
        }
    }

    public void addNewTask(TaskRecord task) {
        this.newTasks.add(task);
    }

    void addUpdatedTask(TaskRecord task) {
        this.updatedTasks.add(task);
    }

    void incrementUpdateCount(TaskRecord task) {
        this.updateCount++;
    }

    /**
     * Recomputed from the same fields each time, so repeated calls agree. For example, two
     * non-fatal errors and no fatal one give PartialSuccess.
     */
    public void finish() {
        if (!this.failed) {
            if (errors.size() == 0) {
                status = TaskQueueStatus.Succeeded;
            } else {
                status = TaskQueueStatus.PartialSuccess;
            }
        } else {
            status = TaskQueueStatus.Failed;
        }
    }

    public TaskQueueStatus getStatus() {
        return this.status;
    }

    public boolean hasNewTasks() {
        return this.newTasks.size() > 0;
    }
}
