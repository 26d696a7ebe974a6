package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task2;

import java.util.ArrayList;
import java.util.List;

public class TaskQueueResult {

    private boolean failed;
    private TaskQueueStatus status;
    private ArrayList<Task2> newTasks;
    private ArrayList<Task2> updatedTasks;
    private ArrayList<Throwable> errors;
    private int updateCount;

    public List<Task2> getNewTasks() {
        return this.newTasks;
    }

    public List<Throwable> getErrors() {
        return this.errors;
    }

    public List<Task2> getUpdatedTasks() {
        return this.updatedTasks;
    }

    public TaskQueueResult() {
        this.newTasks = new ArrayList<Task2>();
        this.updatedTasks = new ArrayList<Task2>();
        this.errors = new ArrayList<Throwable>();
        this.status = TaskQueueStatus.NotSet;
    }

    public void addError(Throwable error, boolean isFatal) {
        this.errors.add(error);
        if (isFatal) {
            this.failed = true;
        }
    }

    public void addNewTask(Task2 task) {
        this.newTasks.add(task);
    }

    void addUpdatedTask(Task2 task) {
        this.updatedTasks.add(task);
    }

    void incrementUpdateCount(Task2 task) {
        this.updateCount++;
    }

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
