/*
 * Implements ITaskFactory by creating WorkingTask objects in three ways: from a record with raw
 * data, from a record alone, or as a child of a parent task. Each interface method forwards to a
 * public method with the same arguments that returns WorkingTask. Callers holding this factory
 * directly get the subtype without casting.
 */
package com.renvaro.selfservice.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.forms.FormTask;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.ITaskFactory;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class WorkingTaskFactory implements ITaskFactory {

  public WorkingTask createTaskFromData(TaskRecord task2, String taskData) throws FailedToLoadTaskException {
    return new WorkingTask(task2, taskData);
  }

  public WorkingTask createTask(TaskRecord task2) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
    return new WorkingTask(task2);
  }

  /**
   * The declared return type is Task as the interface requires, but the object is always a
   * WorkingTask.
   */
  @Override
  public Task loadTaskFromData(TaskRecord task2, String taskData) throws FailedToLoadTaskException {
    return createTaskFromData(task2, taskData);
  }

  @Override
  public Task loadTask(TaskRecord task2) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
    return createTask(task2);
  }

  public WorkingTask createChildTask(FormTask formTask, Task parentTask) {
    return new WorkingTask(formTask, parentTask);
  }

  /**
   * Overloads the record-based createTask above and serves as the interface's child-task entry
   * point.
   */
  @Override
  public Task createTask(FormTask formTask, Task parentTask) {
    return createChildTask(formTask, parentTask);
  }
}
