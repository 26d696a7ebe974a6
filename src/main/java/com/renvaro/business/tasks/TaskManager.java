/*
 * Keeps the in-memory view of task records: a lazily loaded observable list of active tasks and a
 * plain list of completed ones, both merged from task files on disk. It listens to each active
 * record's property changes. When a record completes, it moves the record to the completed list
 * and records a completion event with TaskEventManager. If recording fails or a task is restored,
 * it puts the record back in the active list and fires a ready event. UUID events from
 * TaskEventManager delete or restore completed tasks. Static helpers choose per-user or shared
 * storage directories, and the static handler and factory are shared by all instances.
 */
package com.renvaro.business.tasks;

import com.crashlytics.android.Crashlytics;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.forms.FormSource;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.common.CancelEvent;
import com.renvaro.common.CollectionUtils;
import com.renvaro.common.Event;
import com.renvaro.common.ObservableList;
import com.renvaro.common.Predicate;
import com.renvaro.common.QuarantineFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskUpdateInfo;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;

public class TaskManager implements com.renvaro.common.PropertyChangedListener, TaskUuidListener, TaskUuidObserver {
    /**
     * Serializes completed tasks and reports their data format. It must be set through setHandler
     * before any task completes, because both completion paths call it inside catch-all blocks,
     * where any failure sends the task back to the active list.
     */
    private static TaskRepository handler;
    /**
     * Shared Tasks folder, cached only for the case without a per-user folder; the per-user folder
     * is recomputed on every call.
     */
    private static File cachedTasksDirectory;
    private static File cachedInProgressDirectory;
    /**
     * Milliseconds loadTasks sleeps between checks while waiting for TaskEventManager to finish
     * loading.
     */
    private static final long POLL_DELAY = 500L;
    /**
     * Factory shared by every instance: a TaskFactory by default, replaceable through setFactory.
     */
    private static ITaskFactory factory = new TaskFactory();

    public static void setFactory(ITaskFactory value) {
        factory = value;
    }

    public static ITaskFactory getFactory() {
        return factory;
    }

    /**
     * Active tasks. The field stays null until getLoadedTasks or reloadTasks builds it from disk,
     * and clearCache sets it back to null.
     */
    private ObservableList<TaskRecord> loadedTasks;
    /**
     * Completed records, held outside loadedTasks so onTaskUuid can delete them or onTaskRestored
     * can return them to the active list.
     */
    private List<TaskRecord> completedTasks = new ArrayList<TaskRecord>();
    /**
     * Serialises the lazy build, the reload and the clearing of loadedTasks, so concurrent callers
     * do not both read the task files.
     */
    private Object lock = new Object();

    private TaskListenerDispatcher taskListeners = new TaskListenerDispatcher();
    /**
     * Fired with the record's primary working Task when a record turns complete.
     */
    private TaskChangeNotifier uploadEventDispatcher = new TaskChangeNotifier();
    private FormEventNotifier taskStateDispatcher = new FormEventNotifier();
    /**
     * Lets listeners veto the closing of a form; canCloseForm reads the result.
     */
    private TaskLifecycleNotifier formCloseDispatcher = new TaskLifecycleNotifier();
    /**
     * Fired with a TaskRecord each time it returns to loadedTasks, either after completion
     * recording fails or when it is restored.
     */
    private TaskCompletionNotifier taskReadyDispatcher = new TaskCompletionNotifier();

    public static void setHandler(TaskRepository value) {
        handler = value;
    }

    public static TaskRepository getHandler() {
        return handler;
    }

    /**
     * Registers this instance with the shared TaskEventManager as both save and change listener,
     * so each new TaskManager adds another registration there.
     */
    public TaskManager() {
        TaskEventManager.Instance.addSaveListener(this);
        TaskEventManager.Instance.addChangeListener(this);
    }

    @Override
    public void onTaskUuid(Event<UUID> e) {
        // Finds the completed record whose id equals the event's UUID, removes it from
        // completedTasks and deletes it. An id that matches no completed record changes nothing,
        // but the message is still logged.
        TaskRecord task = null;
        int position = -1;
        for (int i = 0; i < completedTasks.size(); i++) {
            TaskRecord t = completedTasks.get(i);
            if (t.getTaskId().equals(e.getValue())) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            task = completedTasks.get(position);
            completedTasks.remove(position);
            task.delete();
        }

        AppLog.log(LogLevel.Information, "TaskManager: deleting uploaded task " + e.getValue().toString());
    }

    public static File getTaskDirectory(TaskRecord task) {
        CredentialsManager cm = CredentialsManager.getInstance();
        AuthSession session = cm.getCurrentCredentials();
        // A per-user folder is used when credentials exist, when direct login is unsupported, or
        // when the given task carries a user name; the task's name takes priority over the
        // session's. For example, a task with user name Field.User maps to Tasks/field.user.
        // Otherwise every caller shares the cached Tasks folder.
        boolean useTaskUserName = task != null && task.getUserName() != null;
        if (cm.hasCredentials() || !cm.supportsDirectLogin() || useTaskUserName) {
            String userName = useTaskUserName ? task.getUserName().toLowerCase(Locale.ENGLISH) : session.getName().toLowerCase(Locale.ENGLISH);
            File sessionTaskDirectory = new File(AppContext.getStorageDirectory(), "Tasks/" + userName);
            if (!sessionTaskDirectory.exists()) {
                // mkdir creates only the final folder, so this succeeds only when Tasks already
                // exists under the storage directory.
                sessionTaskDirectory.mkdir();
            }
            return sessionTaskDirectory;
        }

        if (cachedTasksDirectory == null) {
            cachedTasksDirectory = new File(AppContext.getStorageDirectory(), "Tasks");
        }

        return cachedTasksDirectory;
    }

    public static File getInProgressDirectory() {
        CredentialsManager cm = CredentialsManager.getInstance();
        AuthSession session = cm.getCurrentCredentials();
        // Uses the same rule as getTaskDirectory, but under InProgressTasks, and the name always
        // comes from the session because no task is given.
        if (cm.hasCredentials() || !cm.supportsDirectLogin()) {
            File sessionInProgressDirectory = new File(AppContext.getStorageDirectory(), "InProgressTasks/" + session.getName().toLowerCase(Locale.ENGLISH));
            if (!sessionInProgressDirectory.exists()) {
                sessionInProgressDirectory.mkdir();
            }
            return sessionInProgressDirectory;
        }

        if (cachedInProgressDirectory == null) {
            cachedInProgressDirectory = new File(AppContext.getStorageDirectory(), "InProgressTasks");
        }

        return cachedInProgressDirectory;
    }

    public TaskRecord createTask(final TaskUpdateInfo info) throws FailedToLoadTaskException {
        ObservableList<TaskRecord> tasks = getLoadedTasks();

        // The record is built before the duplicate check and then discarded when the check fails.
        // Only active tasks are compared, not completed ones.
        TaskRecord task = new TaskRecord(info);

        boolean taskAlreadyLoaded = CollectionUtils.any(tasks, new Predicate<TaskRecord, Boolean>() {
            @Override
            public Boolean evaluate(TaskRecord task) {
                return task.getTaskId().equals(info.getId());
            }
        });

        if (!taskAlreadyLoaded) {
            addTask(task);
        } else {
            // A task id already present in loadedTasks makes the method return null instead of
            // adding a second record.
            task = null;
        }

        return task;
    }

    public TaskRecord createTaskFromJson(UUID formTypeId, org.json.JSONObject json) throws FailedToLoadTaskException {
        return createTaskFromJsonWithOptions(formTypeId, false, json);
    }

    public TaskRecord createTaskFromJsonWithOptions(UUID formTypeId, boolean mandatory, org.json.JSONObject json) throws FailedToLoadTaskException {
        // Forces the lazy load so that loadedTasks exists before addTask adds to it.
        getLoadedTasks();

        TaskRecord task = new TaskRecord(formTypeId, mandatory, json);

        addTask(task);

        return task;
    }

    public ObservableList<TaskRecord> getLoadedTasks() {
        synchronized (lock) {
            // The first call reads every task file while holding the lock. Later calls return the
            // same observable instance without touching the disk.
            if (loadedTasks == null) {
                File[] files = getTaskFiles();

                loadedTasks = new ObservableList<TaskRecord>();

                loadTasks(files);
            }

            return loadedTasks;
        }
    }

    public Collection<TaskRecord> getAllTasks() {
        // Returns a new list with active tasks first, then completed ones; changing it leaves the
        // manager's own lists as they are.
        ArrayList<TaskRecord> allTasks = new ArrayList<TaskRecord>();
        allTasks.addAll(getLoadedTasks());
        allTasks.addAll(completedTasks);

        return allTasks;
    }

    public TaskRecord getTask(UUID taskId)
    {
        TaskRecord result = null;

        // Searches only active tasks, so both a completed task's id and an unknown id yield null.
        for(TaskRecord task : getLoadedTasks()) {
            if (task.getTaskId().equals(taskId)) {
                result = task;
                break;
            }
        }

        return result;
    }

    private void loadTasks(File[] files) {
        // taskIdsToLoad starts as the ids already held. Each file with a known id removes that id,
        // so the ids left at the end belong to records whose file is gone, and those records are
        // dropped. Example: active A and B, completed C, files A and D. A leaves the set, D is
        // loaded as new, then B and C are dropped because their ids remain.
        Set<UUID> taskIdsToLoad = new HashSet<UUID>();

        for (TaskRecord loadedTask : loadedTasks) {
            taskIdsToLoad.add(loadedTask.getTaskId());
        }

        for (TaskRecord completedTask : completedTasks) {
            taskIdsToLoad.add(completedTask.getTaskId());
        }

        for (File file : files) {
            try {
                TaskRecord task = new TaskRecord(file);

                if (!taskIdsToLoad.contains(task.getTaskId())) {
                    CredentialsManager cm = CredentialsManager.getInstance();
                    AuthSession session = cm.getCurrentCredentials();

                    // String.matches treats the task's user name as a regular expression that the
                    // whole qualified name must match. With no session, tasks of any user load.
                    if (session == null || session.getQualifiedUserName().matches(task.getUserName())) {
                        if (task.isComplete()) {
                            AppLog.log(LogLevel.Information, "TaskManager: Loaded completed task " + task.getTaskId().toString());

                            // Complete tasks bypass addTask, so no property listener is registered
                            // for them.
                            completedTasks.add(task);
                        } else {
                            AppLog.log(LogLevel.Information, "TaskManager: Loaded task " + task.getTaskId().toString());
                            addTask(task);
                        }
                    }
                } else {
                    taskIdsToLoad.remove(task.getTaskId());

                    AppLog.log(LogLevel.Trace, "TaskManager: Task " + task.getTaskId().toString() + " is already loaded");
                }
            } catch (Exception e) {
                // Any exception while reading or checking a file ends with that file being
                // deleted. It is reported to Crashlytics only when crash reports are enabled, and
                // a null setting counts as disabled.
                Boolean doCrashReporting = Settings.Defaults.getCrashReportsEnabled();
                if (doCrashReporting != null && doCrashReporting) {
                    Crashlytics.logException(e);
                }
                AppLog.logError(e, "Unable to load task file: " + file.getName() + " (" + new DateTime(file.lastModified()).toString("dd/MM/yyyy HH:mm:ss") + "), deleting file");
                file.delete();
            }
        }

        // Records to drop are collected first and removed afterwards, so neither list is changed
        // while it is being iterated.
        List<TaskRecord> tasksToRemoveFromLoadedList = new ArrayList<TaskRecord>();

        for (TaskRecord t1 : loadedTasks) {
            if (taskIdsToLoad.contains(t1.getTaskId())) {
                tasksToRemoveFromLoadedList.add(t1);
                AppLog.log(LogLevel.Trace, "TaskManager: Removing task " + t1.getTaskId().toString());
            }
        }

        loadedTasks.removeAll(tasksToRemoveFromLoadedList);

        List<TaskRecord> tasksToRemoveFromCompletedList = new ArrayList<TaskRecord>();

        for (TaskRecord t2 : completedTasks) {
            if (taskIdsToLoad.contains(t2.getTaskId())) {
                tasksToRemoveFromCompletedList.add(t2);
                AppLog.log(LogLevel.Trace, "TaskManager: Removing completed task " + t2.getTaskId().toString());
            }
        }

        completedTasks.removeAll(tasksToRemoveFromCompletedList);

        // Each completed record needs a completion event. When called from getLoadedTasks or
        // reloadTasks, this wait blocks the calling thread while it holds the lock, polling every
        // POLL_DELAY ms with no time limit.
        if (completedTasks.size() > 0) {
            boolean tasksLoaded = false;

            // Completion events can only be checked once the task event manager has loaded
            while (!tasksLoaded) {
                if (!TaskEventManager.Instance.isLoaded()) {
                    try {
                        AppLog.log(LogLevel.Trace, "Waiting " + POLL_DELAY + "ms for task events to load...");
                        // An interrupt only cuts the current sleep short, and polling continues.
                        Thread.sleep(POLL_DELAY);
                    } catch (InterruptedException e) {
                    }
                } else {
                    tasksLoaded = true;
                }
            }

            Set<UUID> completedTaskIdsInTheTaskEventManager = new HashSet<UUID>();

            // Both the current event and the queued events are scanned, so a completion held as
            // the current event also counts as already recorded.
            TaskEvent currentEvent = TaskEventManager.Instance.getCurrentEvent();

            if (currentEvent != null && currentEvent.isCompletionEvent()) {
                completedTaskIdsInTheTaskEventManager.add(currentEvent.getLocalTaskId());
            }

            for (TaskEvent e : TaskEventManager.Instance.getEvents()) {
                if (e.isCompletionEvent()) {
                    completedTaskIdsInTheTaskEventManager.add(e.getLocalTaskId());
                }
            }

            for (TaskRecord completedTask : completedTasks) {
                if (!completedTaskIdsInTheTaskEventManager.contains(completedTask.getTaskId())) {
                    AppLog.log(LogLevel.Trace, "Creating task completion event for task " + completedTask.getTaskId());

                    try {
                        String taskJson = handler.serializeTask(completedTask.getPrimaryWorkingTask());
                        DataFormat dataFormat = handler.getDataFormat();

                        TaskEventManager.Instance.recordTaskComplete(completedTask.getPrimaryWorkingTask(), taskJson, dataFormat, DateTime.now());
                    } catch (Throwable e) {
                        // On failure the record is resumed, listened to again, put back into
                        // loadedTasks and announced through taskReadyDispatcher, the same recovery
                        // that onPropertyChanged uses.
                        AppLog.logError(e, "Unable to send completion event for task %1$s", completedTask.getPrimaryWorkingTask().getId().toString());

                        completedTask.registerPropertyChangedListener(this);
                        completedTask.resume();
                        loadedTasks.add(completedTask);

                        if (taskReadyDispatcher.hasListeners()) {
                            taskReadyDispatcher.fire(new EventObject(completedTask));
                        }
                    }
                }
            }
        }
    }

    private void addTask(TaskRecord task) {
        // Registering for property changes is how completing, completion and deletion of this
        // record reach onPropertyChanged.
        loadedTasks.add(task);
        task.registerPropertyChangedListener(this);
    }

    @Override
    public void onPropertyChanged(PropertyChangeEvent e) {
        // Only TaskRecords are registered, so the cast holds. isCompleting is checked first: a
        // completing record only leaves the active list, and it moves to completedTasks only once
        // it reports complete.
        TaskRecord task = (TaskRecord) e.getSource();

        if (task.isCompleting()) {
            if (loadedTasks != null) {
                loadedTasks.remove(task);
            }
        } else if (task.isComplete()) {
            Task primaryTask = task.getPrimaryWorkingTask();

            if (uploadEventDispatcher.hasListeners()) {
                Event taskCompleteEvent = new Event<>(this, primaryTask);
                uploadEventDispatcher.fire(taskCompleteEvent);
            }

            // Unregistered before recording, so later changes to a completed record no longer
            // arrive here. It is registered again below if recording fails.
            task.unregisterPropertyChangedListener(this);

            completedTasks.add(task);

            try {
                // Serializes the primary task through the handler and queues a completion event
                // stamped with the current time.
                String taskJson = handler.serializeTask(primaryTask);
                DataFormat dataFormat = handler.getDataFormat();

                TaskEventManager.Instance.recordTaskComplete(primaryTask, taskJson, dataFormat, DateTime.now());
            } catch (Throwable exception) {
                AppLog.logError(exception, "Unable to send completion event for task %1$s", primaryTask.getId().toString());

                // Any Throwable undoes the move to completed: the record is resumed, listened to
                // again, returned to loadedTasks when that list exists, and announced as ready.
                task.registerPropertyChangedListener(this);
                task.resume();
                if (loadedTasks != null) {
                    loadedTasks.add(task);
                }

                if (taskReadyDispatcher.hasListeners()) {
                    taskReadyDispatcher.fire(new EventObject(task));
                }
            }
        } else if (task.isDeleted()) {
            if (loadedTasks != null) {
                loadedTasks.remove(task);
            }
        }
    }

    public static void createDirectories() throws CouldNotCreateDirectoryStructureException {
        // Passes no task, so both folders follow only the session rules. It throws when a folder
        // is missing and cannot be created.
        ensureDirectory(getTaskDirectory(null), "Tasks");

        ensureDirectory(getInProgressDirectory(), "InProgressTasks");
    }

    private static void ensureDirectory(File target, String identifier) throws CouldNotCreateDirectoryStructureException {
        // A null target reports the identifier, while a failed mkdir reports the full path; a
        // folder that already exists passes unchanged.
        if (target == null) {
            throw new CouldNotCreateDirectoryStructureException(String.format(AppContext.getContext().getString(R.string.business_couldNotCreateDirectory), identifier));
        } else if (!target.exists()) {
            if (!target.mkdir()) {
                throw new CouldNotCreateDirectoryStructureException(String.format(AppContext.getContext().getString(R.string.business_couldNotCreateDirectory), target.getPath()));
            }
        }
    }

    private File[] getTaskFiles() {
        return getTaskDirectory(null).listFiles(new QuarantineFileFilter("*.task"));
    }

    public boolean canCloseForm(FormSource formSource) {
        // The CancelEvent starts as not cancelled, and listeners may cancel it; any cancellation
        // makes the result false. With no listeners, closing is always allowed.
        boolean cancel = false;

        if (formCloseDispatcher.hasListeners()) {
            CancelEvent e = new CancelEvent<FormSource>(this, formSource, false);
            formCloseDispatcher.fire(e);

            cancel = e.isCancelled();
        }

        return !cancel;
    }

    public void reloadTasks() {
        synchronized (lock) {
            // Unlike getLoadedTasks, this re-reads the files even when the list already exists.
            // Known ids keep their existing record objects and listeners, and only new or removed
            // files change the lists.
            if (loadedTasks == null) {
                loadedTasks = new ObservableList<TaskRecord>();
            }

            loadTasks(getTaskFiles());
        }
    }

    public void clearTasks() {
        // Get list of normal tasks
        File[] files = getTaskDirectory(null).listFiles(new QuarantineFileFilter("*.task"));

        for (File file : files) {
            file.delete();
        }

        completedTasks.clear();

        // Get list of in progress tasks
        files = getInProgressDirectory().listFiles(new QuarantineFileFilter("*.task"));

        for (File file : files) {
            file.delete();
        }

        reloadTasks();
    }

    // Drops the cached task lists so the next caller re-reads the task files (e.g. of another user)
    public void clearCache() {
        synchronized (lock) {
            loadedTasks = null;
            completedTasks.clear();
        }
    }

    // Saves the working task's data before the task is completed
    public void submitWorkingTask(Task workingTask) {
        try {
            // An IOException is only logged, so callers get no sign of whether the save succeeded.
            workingTask.save();
        } catch (java.io.IOException e) {
            AppLog.logError(e, "Unable to save working task " + workingTask.getId());
        }
    }

    @Override
    public void onTaskRestored(Event<UUID> e) {
        // Moves the matching completed record back into loadedTasks, resumes it, listens to it
        // again and announces it through taskReadyDispatcher. An unknown id does nothing beyond
        // the log. loadedTasks must already be built, because it is used directly here.
        TaskRecord task = null;
        int position = -1;

        AppLog.log(LogLevel.Information, "TaskManager: restoring uploaded failed task " + e.getValue().toString());

        for (int i = 0; i < completedTasks.size(); i++) {
            TaskRecord t = completedTasks.get(i);
            if (t.getTaskId().equals(e.getValue())) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            task = completedTasks.get(position);
            completedTasks.remove(position);
            task.registerPropertyChangedListener(this);
            task.resume();
            loadedTasks.add(task);

            if (taskReadyDispatcher.hasListeners()) {
                taskReadyDispatcher.fire(new EventObject(task));
            }
        }
    }
}
