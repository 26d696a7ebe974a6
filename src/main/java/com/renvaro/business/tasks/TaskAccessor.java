/*
 * Wraps one TaskRecord and forwards each setter to the record's setter of the same name. The task
 * store's readTaskState receives one through createAccessor during restore, so it can fill a
 * record's fields without a public setter on the record for each.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;

import java.util.UUID;

import org.joda.time.DateTime;

public class TaskAccessor {

  private TaskRecord task;

  public TaskAccessor(TaskRecord task) {
    this.task = task;
  }

  public TaskRecord getTask() {
    return task;
  }

  public void setTaskId(UUID taskId) {
    task.setTaskId(taskId);
  }

  public void setTaskTypeId(UUID taskTypeId) {
    task.setTaskTypeId(taskTypeId);
  }

  public void setUserName(String userName) {
    task.setUserName(userName);
  }

  public void setName(String name) {
    task.setName(name);
  }

  public void setTimestamp(DateTime timestamp) {
    task.setTimestamp(timestamp);
  }

  public void setScheduled(boolean value) {
    task.setScheduled(value);
  }

  public void setMandatory(boolean value) {
    task.setMandatory(value);
  }

  /**
   * Unlike the plain setters, this goes through the record's changeStatus, so it also rewrites the
   * status in the task file.
   */
  public void applyStatus(TaskStatus status) throws FailedToSaveTaskException {
    task.applyStatus(status);
  }

  /**
   * Stores the history in the record and passes it on to the task store.
   */
  public void setHistory(NavigationHistory history) throws FailedToStoreNavigationHistoryException {
    task.setHistory(history);
  }
}
