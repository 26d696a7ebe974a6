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

import org.joda.time.c_2;

public class TaskManager implements com.renvaro.common.PropertyChangedListener, TaskUuidListener, TaskUuidObserver {
    private static TaskRepository handler;
    private static File cachedTasksDirectory;
    private static File cachedInProgressDirectory;
    private static final long POLL_DELAY = 500L;
    private static ITaskFactory factory = new TaskFactory();

    public static void setFactory(ITaskFactory value) {
        factory = value;
    }

    public static ITaskFactory getFactory() {
        return factory;
    }

    private ObservableList<ManagedTask> loadedTasks;
    private List<ManagedTask> completedTasks = new ArrayList<ManagedTask>();
    private Object lock = new Object();

    private TaskListenerDispatcher taskListeners = new TaskListenerDispatcher();
    private TaskChangeNotifier uploadEventDispatcher = new TaskChangeNotifier();
    private FormEventNotifier taskStateDispatcher = new FormEventNotifier();
    private TaskLifecycleNotifier formCloseDispatcher = new TaskLifecycleNotifier();
    private TaskCompletionNotifier taskReadyDispatcher = new TaskCompletionNotifier();

    public static void setHandler(TaskRepository value) {
        handler = value;
    }

    public static TaskRepository getHandler() {
        return handler;
    }

    public TaskManager() {
        TaskEventManager.Instance.addSaveListener((TaskUuidObserver) this);
        TaskEventManager.Instance.addChangeListener((TaskUuidListener) this);
    }

    @Override
    public void onTaskUuid(Event<UUID> e) {
        ManagedTask task = null;
        int position = -1;
        for (int i = 0; i < completedTasks.size(); i++) {
            ManagedTask t = completedTasks.get(i);
            if (t.getId().equals(e.getValue())) {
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

    public static File getTaskDirectory(ManagedTask task) {
        CredentialsManager cm = CredentialsManager.getInstance();
        AuthSession session = cm.getCurrentCredentials();
        boolean useTaskUserName = task != null && task.getUserName() != null;
        if (cm.hasCredentials() || !cm.isNetworkAvailable() || useTaskUserName) {
            String userName = useTaskUserName ? task.getUserName().toLowerCase(Locale.ENGLISH) : session.getName().toLowerCase(Locale.ENGLISH);
            File sessionTaskDirectory = new File(AppContext.getStorageDirectory(), "Tasks/" + userName);
            if (!sessionTaskDirectory.exists()) {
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
        if (cm.hasCredentials() || !cm.isNetworkAvailable()) {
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

    public ManagedTask createTask(final TaskUpdateInfo info) throws FailedToLoadTaskException {
        ObservableList<ManagedTask> tasks = getLoadedTasks();

        ManagedTask task = new ManagedTask(info);

        boolean taskAlreadyLoaded = CollectionUtils.any(tasks, new Predicate<ManagedTask, Boolean>() {
            @Override
            public Boolean apply(ManagedTask task) {
                return task.getId().equals(info.getId());
            }
        });

        if (!taskAlreadyLoaded) {
            addTask(task);
        } else {
            task = null;
        }

        return task;
    }

    public ManagedTask createTaskFromJson(UUID taskId, org.json.b json) throws FailedToLoadTaskException {
        return createTaskFromJsonWithOptions(taskId, false, json);
    }

    public ManagedTask createTaskFromJsonWithOptions(UUID taskId, boolean allowIncompatibleVersionToLoad, org.json.b json) throws FailedToLoadTaskException {
        getLoadedTasks();

        ManagedTask task = new ManagedTask(taskId, allowIncompatibleVersionToLoad, json);

        addTask(task);

        return task;
    }

    public ObservableList<ManagedTask> getLoadedTasks() {
        synchronized (lock) {
            if (loadedTasks == null) {
                File[] files = getTaskFiles();

                loadedTasks = new ObservableList<ManagedTask>();

                loadTasks(files);
            }

            return loadedTasks;
        }
    }

    public Collection<ManagedTask> getAllTasks() {
        ArrayList<ManagedTask> allTasks = new ArrayList<ManagedTask>();
        allTasks.addAll(getLoadedTasks());
        allTasks.addAll(completedTasks);

        return allTasks;
    }

    public ManagedTask getTask(UUID taskId)
    {
        ManagedTask result = null;

        for(ManagedTask task : getLoadedTasks()) {
            if (task.getId().equals(taskId)) {
                result = task;
                break;
            }
        }

        return result;
    }

    private void loadTasks(File[] files) {
        Set<UUID> taskIdsToLoad = new HashSet<UUID>();

        for (ManagedTask loadedTask : loadedTasks) {
            taskIdsToLoad.add(loadedTask.getId());
        }

        for (ManagedTask completedTask : completedTasks) {
            taskIdsToLoad.add(completedTask.getId());
        }

        for (File file : files) {
            try {
                ManagedTask task = new ManagedTask(file);

                if (!taskIdsToLoad.contains(task.getId())) {
                    CredentialsManager cm = CredentialsManager.getInstance();
                    AuthSession session = cm.getCurrentCredentials();

                    if (session == null || session.getQualifiedUserName().matches(task.getUserName())) {
                        if (task.isComplete()) {
                            AppLog.log(LogLevel.Information, "TaskManager: Loaded completed task " + task.getId().toString());

                            completedTasks.add(task);
                        } else {
                            AppLog.log(LogLevel.Information, "TaskManager: Loaded task " + task.getId().toString());
                            addTask(task);
                        }
                    }
                } else {
                    taskIdsToLoad.remove(task.getId());

                    AppLog.log(LogLevel.Trace, "TaskManager: Task " + task.getId().toString() + " is already loaded");
                }
            } catch (Exception e) {
                Boolean doCrashReporting = Settings.defaults.getCrashReportsEnabled();
                if (doCrashReporting != null && doCrashReporting) {
                    Crashlytics.logException(e);
                }
                AppLog.logError(e, "Unable to load task file: " + file.getName() + " (" + new c_2(file.lastModified()).b("dd/MM/yyyy HH:mm:ss") + "), deleting file");
                file.delete();
            }
        }

        List<ManagedTask> tasksToRemoveFromLoadedList = new ArrayList<ManagedTask>();

        for (ManagedTask t1 : loadedTasks) {
            if (taskIdsToLoad.contains(t1.getId())) {
                tasksToRemoveFromLoadedList.add(t1);
                AppLog.log(LogLevel.Trace, "TaskManager: Removing task " + t1.getId().toString());
            }
        }

        loadedTasks.removeAll(tasksToRemoveFromLoadedList);

        List<ManagedTask> tasksToRemoveFromCompletedList = new ArrayList<ManagedTask>();

        for (ManagedTask t2 : completedTasks) {
            if (taskIdsToLoad.contains(t2.getId())) {
                tasksToRemoveFromCompletedList.add(t2);
                AppLog.log(LogLevel.Trace, "TaskManager: Removing completed task " + t2.getId().toString());
            }
        }

        completedTasks.removeAll(tasksToRemoveFromCompletedList);

        if (completedTasks.size() > 0) {
            boolean tasksLoaded = false;

            // Completion events can only be checked once the task event manager has loaded
            while (!tasksLoaded) {
                if (!TaskEventManager.Instance.isLoaded()) {
                    try {
                        AppLog.log(LogLevel.Trace, "Waiting " + POLL_DELAY + "ms for task events to load...");
                        Thread.sleep(POLL_DELAY);
                    } catch (InterruptedException e) {
                    }
                } else {
                    tasksLoaded = true;
                }
            }

            Set<UUID> completedTaskIdsInTheTaskEventManager = new HashSet<UUID>();

            TaskEvent currentEvent = TaskEventManager.Instance.getCurrentEvent();

            if (currentEvent != null && currentEvent.isTaskComplete()) {
                completedTaskIdsInTheTaskEventManager.add(currentEvent.getTaskId());
            }

            for (TaskEvent e : TaskEventManager.Instance.getEvents()) {
                if (e.isTaskComplete()) {
                    completedTaskIdsInTheTaskEventManager.add(e.getTaskId());
                }
            }

            for (ManagedTask completedTask : completedTasks) {
                if (!completedTaskIdsInTheTaskEventManager.contains(completedTask.getId())) {
                    AppLog.log(LogLevel.Trace, "Creating task completion event for task " + completedTask.getId());

                    try {
                        String taskJson = handler.serializeTask(completedTask.getPrimaryWorkingTask());
                        DataFormat navigationState = handler.getNavigationState();

                        TaskEventManager.Instance.recordTaskComplete(completedTask.getPrimaryWorkingTask(), taskJson, navigationState, c_2.a());
                    } catch (Throwable e) {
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

    private void addTask(ManagedTask task) {
        loadedTasks.add(task);
        task.registerPropertyChangedListener(this);
    }

    @Override
    public void onPropertyChanged(PropertyChangeEvent e) {
        ManagedTask task = (ManagedTask) e.getSource();

        if (task.isCompleting()) {
            loadedTasks.remove(task);
        } else if (task.isComplete()) {
            Task primaryTask = task.getPrimaryWorkingTask();

            if (uploadEventDispatcher.hasListeners()) {
                Event taskCompleteEvent = new Event<>(this, primaryTask);
                uploadEventDispatcher.fire(taskCompleteEvent);
            }

            task.unregisterPropertyChangedListener(this);

            completedTasks.add(task);

            try {
                String taskJson = handler.serializeTask(primaryTask);
                DataFormat navigationState = handler.getNavigationState();

                TaskEventManager.Instance.recordTaskComplete(primaryTask, taskJson, navigationState, c_2.a());
            } catch (Throwable exception) {
                AppLog.logError(exception, "Unable to send completion event for task %1$s", primaryTask.getId().toString());

                task.registerPropertyChangedListener(this);
                task.resume();
                loadedTasks.add(task);

                if (taskReadyDispatcher.hasListeners()) {
                    taskReadyDispatcher.fire(new EventObject(task));
                }
            }
        } else if (task.isDeleted()) {
            loadedTasks.remove(task);
        }
    }

    public static void createDirectories() throws CouldNotCreateDirectoryStructureException {
        ensureDirectory(getTaskDirectory(null), "Tasks");

        ensureDirectory(getInProgressDirectory(), "InProgressTasks");
    }

    private static void ensureDirectory(File target, String identifier) throws CouldNotCreateDirectoryStructureException {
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
            if (loadedTasks == null) {
                loadedTasks = new ObservableList<ManagedTask>();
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

    @Override
    public void onTaskRestored(Event<UUID> e) {
        ManagedTask task = null;
        int position = -1;

        AppLog.log(LogLevel.Information, "TaskManager: restoring uploaded failed task " + e.getValue().toString());

        for (int i = 0; i < completedTasks.size(); i++) {
            ManagedTask t = completedTasks.get(i);
            if (t.getId().equals(e.getValue())) {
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
