/*
 * TaskRecord holds one task's metadata (ids, user, name, status, flags), its primary working Task
 * and that task's sub-tasks, and keeps this state in a per-task file written through
 * EncryptedFileStore. One constructor builds a record from a server update, one from an existing
 * task file, and one creates an unscheduled task for a form type; the first and third create the
 * primary working task through the TaskManager factory and save the file. The record registers as
 * a listener on its primary task, and any event from it drives the status to Complete through
 * onEvent. Status changes made through changeStatus are written first, by rewriting the single
 * "status" attribute in the stored file, and only then applied in memory and announced as a
 * "Status" property change.
 */
package com.renvaro.business.tasks;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.FormRepository;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.forms.Flag;
import com.renvaro.business.forms.FormTask;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.TaskDeletedException;
import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Event;
import com.renvaro.common.FileUtils;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.TaskUpdateInfo;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class TaskRecord implements Observable, TaskChangeListener {

  private UUID taskId;
  private UUID taskTypeId;
  private String userName;
  private String userDisplayName;
  private DateTime timestamp;
  private TaskStatus status = TaskStatus.New;
  private boolean scheduled;
  private boolean mandatory;
  private String name;
  /**
   * Filled lazily by getHistory, or directly by setHistory.
   */
  private NavigationHistory history;
  private ArrayList<Flag> flags = new ArrayList<>();
  /**
   * Primary working task first, then every sub-task, added depth-first by addWorkingTasks; delete
   * and onEvent walk this list.
   */
  private List<Task> workingTasks = new ArrayList<Task>();
  private TaskSharedState sharedState = new TaskSharedState();
  private Task primaryWorkingTask;
  private String formName;
  /**
   * Notified by abandon when an in-progress task becomes Abandoned.
   */
  private TaskEventNotifier listeners = new TaskEventNotifier();
  /**
   * Receives "Status" property changes from setStatus and changeStatus.
   */
  private ChangeDispatcher propertyListeners = new ChangeDispatcher();

  public TaskRecord(TaskUpdateInfo taskJson) throws FailedToLoadTaskException {
    try {
      AppLog.log(LogLevel.Trace, "Creating new task");

      taskId = taskJson.getId();
      taskTypeId = taskJson.getFormTypeId();
      // Nothing can have registered through this object yet, so the "Status" change fired here
      // reaches no property listener.
      setStatus(TaskStatus.New);
      timestamp = taskJson.getCreatedAt();
      // Tasks arriving through a server update are always scheduled and never mandatory.
      this.scheduled = true;
      this.mandatory = false;
      this.userName = taskJson.getUserName();
      this.userDisplayName = CredentialsManager.getInstance().getCurrentCredentials()
          .getDisplayName();
      String taskData = taskJson.getTaskData().getDataAsString();
      primaryWorkingTask = TaskManager.getFactory().loadTaskFromData(this,
          taskData);
      primaryWorkingTask.addListener(this);
      workingTasks.add(primaryWorkingTask);

      addWorkingTasks(primaryWorkingTask);

      // For an unknown form type, the primary task's own name is used as the form name, and the
      // display name becomes the localized "definition not found" text built with the type id.
      if (FormRepository.getInstance().isKnownForm(taskTypeId)) {
        formName = FormRepository.getInstance().getFormTypeName(taskTypeId);
        name = primaryWorkingTask.getDisplayName();
      } else {
        formName = primaryWorkingTask.getName();
        name = AppContext.getInstance()
            .getString(R.string.business_form_definition_not_found,
                getTaskTypeId());
      }

      for (Flag flag : primaryWorkingTask.getFlags()) {
        addFlag(flag);
      }

      // The file is written only after the name, form name and flags are set, so the saved state
      // includes them.
      save();
    } catch (FailedToSaveTaskException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    } catch (UnknownFormException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    } catch (IOException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    }
  }

  public TaskRecord(File file) throws FailedToLoadTaskException {
    try {
      // A failure to read or decrypt the file, or a lookup or credentials failure during restore,
      // surfaces as FailedToLoadTaskException.
      String decryptedData = EncryptedFileStore.readFile(file);
      restore(decryptedData);
    } catch (IOException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    }
    catch (GeneralSecurityException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    }
    catch (UnknownFormException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    }
    catch (AuthenticationException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    }
  }

  public TaskRecord(UUID taskTypeId, boolean mandatory, org.json.JSONObject formDataJson) throws FailedToLoadTaskException {
    try {
      // Create the task

      this.taskId = UUID.randomUUID();
      this.taskTypeId = taskTypeId;
      this.setStatus(TaskStatus.New);
      this.timestamp = DateTime.now();
      // The name must be set before getFormName runs below, because getFormName reads
      // primaryWorkingTask when the name is empty, and that task is still null here.
      this.name = AppContext.getInstance().getString(
          R.string.business_unscheduled_task);
      this.mandatory = mandatory;

      AuthSession authSession =  CredentialsManager.getInstance().getCurrentCredentials();
      // With no session, a placeholder "anonymous" user is used only if direct login is supported;
      // otherwise creation fails.
      if (authSession == null
          && CredentialsManager.getInstance().supportsDirectLogin()) {
        userName = "anonymous";
        userDisplayName = "anonymous";
      } else {
        if (authSession == null) {
          throw new FailedToLoadTaskException("No credentials");
        }
        userName = authSession.getName();
        userDisplayName = authSession.getDisplayName();
      }

      // Create an unscheduled task
      FormTask unscheduledTask = new FormTask();
      unscheduledTask.setId(UUID.randomUUID());
      unscheduledTask.setUserName(getUserName());
      unscheduledTask.setUserDisplayName(getUserDisplayName());
      unscheduledTask.setFormTypeId(getTaskTypeId());
      unscheduledTask.setFormTypeName(getFormName());
      // scheduled is never assigned in this constructor, so it keeps its default false and the new
      // FormTask is unscheduled.
      unscheduledTask.setScheduled(isScheduled());
      unscheduledTask.setMandatory(isMandatory());
      unscheduledTask.setCreatedAt(getTimestamp());
      // formDataJson is optional prefill; a null value leaves the FormTask with only the fields
      // set above.
      if (formDataJson != null) {
        unscheduledTask.readJson(formDataJson);
      }
      // The FormTask is serialized and then loaded through the same factory path as server data,
      // so both kinds of task end up as the same Task type.
      String json = getTaskStore().serializeFormData(unscheduledTask);

      // Create the primary working task
      primaryWorkingTask = TaskManager.getFactory().loadTaskFromData(this, json);
      primaryWorkingTask.addListener(this);
      workingTasks.add(primaryWorkingTask);
      save();
    } catch (FailedToSaveTaskException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    } catch (JSONException e) {
      throw new FailedToLoadTaskException(e.getMessage(), e);
    }
  }

  private TaskRepository getTaskStore() {
    return TaskManager.getHandler();
  }

  /**
   * Writes the whole record, as produced by the task store, to the file named after taskId. A
   * failure from saveTask or writeFile propagates, so callers in constructors wrap it.
   */
  private void save() throws FailedToSaveTaskException {
    AppLog.log(LogLevel.Trace, String.format("Saving task %1$s of type %2$s",
        name, taskTypeId.toString()));
    String encryptedContent = getTaskStore().saveTask(this);
    EncryptedFileStore.writeFile(encryptedContent, getFile());
  }

  /**
   * The task store fills this record's fields through the accessor's protected setters. Then the
   * primary task is loaded from the factory using those fields, and the listener and sub-tasks are
   * attached as in the update constructor.
   */
  private void restore(String json) throws AuthenticationException,
      EncryptionUnavailableException, UnknownFormException,
      FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
    getTaskStore().readTaskState(createAccessor(), json);

    primaryWorkingTask = TaskManager.getFactory().loadTask(this);
    primaryWorkingTask.addListener(this);
    workingTasks.add(primaryWorkingTask);
    addWorkingTasks(primaryWorkingTask);
    // If we are deserialising and the name is not set we need to initialise it
    if (StringUtils.isNullOrEmpty(name)) {
      name = isKnownFormType() ? primaryWorkingTask.getDisplayName()
          : AppContext.getInstance().getString(
          R.string.business_form_definition_not_found,
          getTaskTypeId());
    }
  }

  /**
   * Pre-order recursion: for a primary P with sub-tasks A (which has A1) and B, the list becomes
   * P, A, A1, B.
   */
  private void addWorkingTasks(Task task) {
    for (Task subTask : task.getSubTasks()) {
      workingTasks.add(subTask);
      addWorkingTasks(subTask);
    }
  }

  /**
   * Any event from a listened task is treated as completion. Listeners are detached from every
   * working task first, so later events do not trigger completion again. A save failure is only
   * logged, and the in-memory status then stays as it was, because changeStatus writes before it
   * assigns.
   */
  @Override
  public void onEvent(EventObject event) {
    try {
      for (Task workingTask : workingTasks) {
        workingTask.removeListener(this);
      }
      changeStatus(TaskStatus.Complete);
    } catch (FailedToSaveTaskException e) {
      AppLog.logError(e, "Unable to set task status to complete.");
    }
  }

  public void addFlag(Flag flag) {
    flags.add(flag);
  }

  public String getFileName() {
    // The file name is the task id with a "task" extension, so each record maps to exactly one
    // file in the task directory.
    return FileUtils.withExtension(taskId.toString(), "task");
  }

  public File getFile() {
    return new File(TaskManager.getTaskDirectory(this), getFileName());
  }

  /**
   * Changes only the in-memory status and notifies listeners; nothing is written to the file,
   * unlike changeStatus.
   */
  protected void setStatus(TaskStatus value) {
    status = value;
    firePropertyChanged("Status");
  }

  private void saveStatus(TaskStatus value) throws FailedToSaveTaskException {
    saveField("status", value.name());
  }

  /**
   * Read-modify-write of one attribute: the stored file is read, the task store sets the attribute
   * in its content, and the result is written back. The file must already exist, as created by
   * save. Each failure type is rewrapped as FailedToSaveTaskException.
   */
  private void saveField(String fieldName, String value)
      throws FailedToSaveTaskException {
    try {
      File taskFile = getFile();
      String encryptedContent = EncryptedFileStore.readFile(taskFile);
      String decryptedContent = getTaskStore().setTaskInfoAttribute(
          encryptedContent, fieldName, value);

      final String encryptedTask = decryptedContent;

      EncryptedFileStore.writeFile(encryptedTask, taskFile);
    } catch (FailedToSaveTaskException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    } catch (GeneralSecurityException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    } catch (IOException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    } catch (AuthenticationException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    }
  }

  public UUID getTaskId() {
    return taskId;
  }

  public String getName() {
    return name;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserDisplayName() {
    return userDisplayName;
  }

  public UUID getTaskTypeId() {
    return taskTypeId;
  }

  public boolean isKnownFormType() {
    return FormRepository.getInstance().isKnownForm(taskTypeId);
  }

  /**
   * Lazily resolves the form name from the repository. A lookup failure is logged or ignored, and
   * the method returns null. When the name is empty, it also fills it from the primary task.
   */
  public String getFormName()  {
    try {
      if (formName == null) {
        // Handle unknown form types
        if (FormRepository.getInstance().isKnownForm(taskTypeId)) {
          try {
            formName = FormRepository.getInstance().getFormTypeName(taskTypeId);
          } catch (UnknownFormException e) {
          }
        }

        if (StringUtils.isNullOrEmpty(name)) {
          name = primaryWorkingTask.getDisplayName();
        }

      }
    } catch (IOException e) {
      AppLog.log(LogLevel.Warning, e);
    } catch (UnknownFormException e) {
      AppLog.log(LogLevel.Warning, e);
    }
    return formName;
  }

  public TaskStatus getStatus() {
    return status;
  }

  /**
   * Deleted records are rejected. The value is persisted even when unchanged, but the in-memory
   * field and the "Status" event change only on a real change; e.g. Abandoned to Abandoned
   * rewrites the file and fires nothing.
   */
  private void changeStatus(TaskStatus value) throws FailedToSaveTaskException {
    if (isDeleted()) {
      throw new TaskDeletedException("The task has been deleted");
    }
    saveStatus(value);
    if (this.status != value) {
      status = value;
      firePropertyChanged("Status");
    }
  }

  public boolean isScheduled() {
    return scheduled;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public DateTime getTimestamp() {
    return timestamp;
  }

  public NavigationHistory getHistory() {
    // Cached after the first call; the store call takes no argument identifying this record.
    if (history == null) {
      history = getTaskStore().getNavigationHistory();
    }
    return history;
  }

  /**
   * Moves the task only to Completing and asks the primary task to mark itself complete; Complete
   * itself is set by onEvent when a listened task raises an event.
   */
  public void complete() throws FailedToSaveTaskException {
    try {
      if (isComplete()) {
        throw new IllegalStateException("The task is already complete");
      } else if (isDeleted()) {
        throw new TaskDeletedException("The task has been deleted");
      } else {
        changeStatus(TaskStatus.Completing);
        primaryWorkingTask.markComplete();
      }
    } catch (UnknownFormException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    } catch (IOException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    }
  }

  public void resume() {
    try {
      changeStatus(TaskStatus.InProgress);
      primaryWorkingTask.markIncomplete();
      // The listener is added again because onEvent detached it on completion. A save failure is
      // rethrown unchecked, so callers see no checked exception.
      primaryWorkingTask.addListener(this);
    } catch (FailedToSaveTaskException e) {
      throw new RuntimeException(e);
    }
  }

  public void refreshName() throws UnknownFormException,
        FailedToSaveTaskException, IOException {
    // Unlike updateName, this always rewrites the stored name, even when it is unchanged.
    name = primaryWorkingTask.getDisplayName();
    saveField("name", name);
  }

  public Task getPrimaryWorkingTask()  {
    if (isDeleted()) {
      throw new TaskDeletedException("The task has been deleted");
    }
    return primaryWorkingTask;
  }

  public boolean canBeDeleted() {
    // && binds tighter than ||, so this is: not started, or abandoned, or complete, or
    // (unscheduled and not mandatory). E.g. an in-progress scheduled task is false, while an
    // in-progress unscheduled non-mandatory task is true.
    return !isStarted() || isAbandoned() || isComplete() || !isScheduled() && !isMandatory();
  }

  public void delete() {
    if (canBeDeleted()) {
      AppLog.log(LogLevel.Information, "Deleting task " + getName());
      // The record file is removed first. Deleted is then set only in memory through setStatus,
      // since saveField would need the file that is gone.
      getFile().delete();
      for (Task workingTask : workingTasks) {
        AppLog.log(LogLevel.Information,
            "Deleting working task for form ID " + workingTask.getFormTypeId());
        workingTask.delete();
      }
      setStatus(TaskStatus.Deleted);

      TaskResourceManager.Instance.purgeUnusedResources();
    } else {
      // The mandatory message takes precedence; any other refusal gets the scheduled-task message.
      if (isMandatory()) {
        throw new IllegalStateException("A mandatory task cannot be deleted");
      } else {
        throw new IllegalStateException(
            "Only abandoned scheduled tasks can be deleted");
      }
    }
  }

  public void abandon() throws FailedToSaveTaskException {
    // A task that is not started is deleted outright. A started task is abandoned only from
    // InProgress; any other started state is left unchanged and no event fires.
    if (isStarted()) {
      if (isInProgress()) {
        changeStatus(TaskStatus.Abandoned);
        if (listeners.hasListeners()) {
          listeners.fire(new Event<>(this, this));
        }
      }
    } else {
      delete();
    }
  }

  /**
   * Server updates replace the data only for tasks not yet started; once started, the incoming
   * data is ignored. The name and timestamp are then re-derived from the reloaded primary task.
   */
  public void refresh(TaskUpdateInfo taskJson) throws FailedToSaveTaskException {
    try {
      if (!isStarted()) {
        String taskData = taskJson.getTaskData().getDataAsString();
        primaryWorkingTask.reload(taskData);
        primaryWorkingTask.save();
        name = isKnownFormType() ? primaryWorkingTask.getDisplayName()
            : AppContext.getInstance().getString(R.string.business_form_definition_not_found, getTaskTypeId());
        timestamp = primaryWorkingTask.getCreatedAt();
      }
    }
    catch (IOException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    } catch (UnknownFormException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    } catch (FailedToLoadTaskException e) {
      throw new FailedToSaveTaskException(e.getMessage(), e);
    }
  }

  public boolean updateName() {
    boolean didChange = false;
    try  {
      String n = "";

      // For a known form the name comes from the primary task, except that an unscheduled task
      // whose current name is empty gets the localized "unscheduled task" label. An unknown form
      // gets the "definition not found" text.
      if (isKnownFormType()) {
        n = primaryWorkingTask.getDisplayName();
        if (!isScheduled()) {
          if (StringUtils.isNullOrEmpty(name)) {
            n = AppContext.getInstance().getString(
                R.string.business_unscheduled_task);
          }
        }
      } else {
        n = AppContext.getInstance()
            .getString(R.string.business_form_definition_not_found,
                getTaskTypeId());
      }

      // The name is assigned before saveField, so if the save throws, the in-memory name changes,
      // the stack trace is printed and false is returned.
      if (!n.equals(name)) {
        name = n;
        saveField("name", name);
        didChange = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return didChange;
  }

  public boolean isStarted() {
    // Relies on the numeric order of TaskStatus values: any status valued above NotStarted counts
    // as started.
    return getStatus().getValue() > TaskStatus.NotStarted.getValue();
  }

  public boolean isInProgress() {
    return getStatus() == TaskStatus.InProgress;
  }

  public boolean isCompleting() {
    return getStatus() == TaskStatus.Completing;
  }

  public boolean isComplete() {
    return getStatus() == TaskStatus.Complete;
  }

  public boolean isAbandoned() {
    return getStatus() == TaskStatus.Abandoned;
  }

  public boolean isDeleted() {
    return getStatus() == TaskStatus.Deleted;
  }

  @Override
  public void registerPropertyChangedListener(PropertyChangedListener listener) {
    propertyListeners.addListener(listener);
  }

  @Override
  public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
    propertyListeners.removeListener(listener);
  }

  protected void firePropertyChanged(String propertyName) {
    if (propertyListeners.hasListeners()) {
      // Old and new values are passed as null, so listeners learn only which property changed and
      // must read it back from this object.
      PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, null, null);
      propertyListeners.fire(event);
    }
  }

  public void setHistory(NavigationHistory history) throws FailedToStoreNavigationHistoryException {
    // The field is cached before storing; if storing fails, the in-memory history still holds the
    // new value.
    this.history = history;
    getTaskStore().storeNavigationHistory(this, history);
  }

  /**
   * Used by restore so that the task store can set this record's protected fields.
   */
  protected TaskAccessor createAccessor() {
    return new TaskAccessor(this);
  }

  protected void setTaskId(UUID taskId) {
    this.taskId = taskId;
  }

  protected void setTaskTypeId(UUID taskTypeId) {
    this.taskTypeId = taskTypeId;
  }

  protected void setUserName(String userName) {
    this.userName = userName;
  }

  protected void setName(String name)  {
    this.name = name;
  }

  protected void setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
  }

  protected void setScheduled(boolean scheduled) {
    this.scheduled = scheduled;
  }

  protected void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  /**
   * Gives the status change the same persistence, deleted check and notification as changeStatus,
   * unlike setStatus.
   */
  protected void applyStatus(TaskStatus status) throws FailedToSaveTaskException  {
    changeStatus(status);
  }
}
