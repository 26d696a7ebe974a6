/*
 * Extends Task with a form data container that is built on first use, cached, and written back
 * into the task data on persist. loadDataContainer checks the form definition version against the
 * task's minimum, then fills a TaskDataLoader from the task's data items element.
 * unloadDataContainer drops the cache, and persist turns the container into XML before the
 * superclass stores the task.
 */
package com.renvaro.selfservice.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.FormTask;
import com.renvaro.business.forms.exceptions.InsufficientFormVersionException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.forms.structure.TaskDataLoader;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class WorkingTask extends Task {

  private TaskDataLoader dataContainer;

  public WorkingTask(TaskRecord task2, String taskData) throws FailedToLoadTaskException {
    super(task2, taskData);
  }

  public WorkingTask(TaskRecord task2) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
    super(task2);
  }

  public WorkingTask(FormTask formTask, Task parentTask) {
    super(formTask, parentTask);
  }

  /**
   * Calling super here avoids looping through the getDescriptor override below.
   */
  public FormDefinition getFormStructure() throws UnknownFormException, IOException {
    return (FormDefinition)super.getDescriptor();
  }

  @Override
  public FormDescriptor getDescriptor() throws UnknownFormException, IOException {
    return getFormStructure();
  }

  public DataContainer loadDataContainer() throws UnknownFormException, IOException {
    FormTask task = getTaskData();

    // The check runs on every call, even with a cached container. Example: form version 3 against
    // a minimum of 4 throws, and 4 against 4 passes.
    if (getFormStructure().getVersion() < task.getMinimumFormVersion())
    {
      throw new InsufficientFormVersionException(String.format("Version %1$s of the form is required to open this task, you have version %2$s. Please update your reference data and retry", task.getMinimumFormVersion(), getFormStructure().getVersion()));
    }

    if(dataContainer == null)
    {
      // Built once and kept until unloadDataContainer clears it.
      TaskDataLoader loader = new TaskDataLoader(this, isScheduled());

      AppLog.log(LogLevel.Trace, "WorkingTask: Loading data container for task " + getId().toString());
      loader.loadElement(task.newDataItemsElement(), isScheduled());
      dataContainer = loader;
    }
    return dataContainer;
  }

  /**
   * After unloading, persist writes nothing from the container, so edits held only there are lost;
   * the next loadDataContainer rebuilds from the task data.
   */
  public void unloadDataContainer() {
    if(dataContainer != null) {
      dataContainer = null;
      AppLog.log(LogLevel.Trace, "WorkingTask: Unloaded data container for task " + getId().toString());
    }
  }

  @SuppressWarnings("NullableProblems")
  @Override
  protected void persist(boolean reassign) throws IOException {
    if (dataContainer != null) {
      AppLog.log(LogLevel.Trace, "WorkingTask: Saving data for task " + getId().toString());
      // The container's XML replaces the task's data items before super.persist stores them.
      getTaskData().readDataItems(dataContainer.toXml(), true);
    }

    super.persist(reassign);
  }
}
