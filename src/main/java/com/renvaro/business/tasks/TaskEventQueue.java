/*
 * Runs one background worker that drains an in-memory queue of task events, uploading each in turn
 * and deleting its file on success. Producers call enqueue, which appends under stateLock and
 * releases itemAddedSignal; the worker thread started by the constructor waits on that signal,
 * switches to Running and sends events one by one through a TaskEventUploader. A failed
 * non-completion event is moved to the quarantine directory and its task ID recorded, so later
 * events of that task are quarantined unsent. Nothing is sent before start(); stop and close
 * cancel whatever the worker is blocked on.
 */
package com.renvaro.business.tasks;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.notifications.NotificationHelper;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.common.Constants;
import com.renvaro.common.Event;
import com.renvaro.common.CompletionLatch;
import com.renvaro.common.QuarantineFileFilter;
import com.renvaro.common.ResourceScope;
import com.renvaro.common.DelaySchedule;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * state, pendingEvents and quarantinedIds are touched under stateLock, while currentEvent and
 * eventUploader are written by the worker thread without it.
 */
class TaskEventQueue implements Closeable {
    /*
     * TaskEventQueue
     *
     * The TaskEventQueue stores and manages the transmission of task events.
     *
     * There is only ONE thread sending data at any one time.
     *
     * Failed events are moved into a quarantine directory and can be restored
     * when the quarantined events are retried.
     *
     * Architecture
     *
     * The queue processes events one-at-a-time:
     *
     * 1. Adding an event sets the ItemAddedEvent, allowing the queue to begin
     * processing the newly added event and all others already existing in the queue.
     *
     * 2. Once an event is sent, the event's file is deleted.
     *
     * 3. If sending an event fails, it is moved into the quarantine directory
     * (failed completion events are deleted instead).
     */
    private enum QueueState {
        /**
         * While NotStarted, enqueue stores events without signalling and processEvents does not
         * switch to Idle; only start() leaves this state.
         */
        NotStarted,
        Idle,
        /**
         * Set while sendEvent blocks in transport.waitForRetry; stop() wakes it through
         * transport.cancel, and sendEvent returns to Running only if the state is still Retrying
         * afterwards.
         */
        Retrying,
        Running,
        /**
         * Reached through stop() or a cancelled upload; enqueue rejects events from here on and
         * processEvents leaves its outer loop for Stopped.
         */
        Stopping,
        Stopped
    }

    private static File quarantineDirectory;
    /**
     * Computes the path once, as a Quarantine folder under the messages directory, and reuses it
     * on every later call; being static, it is shared by all queue instances.
     */
    static File quarantineDirectory() {
        if (quarantineDirectory == null)
            quarantineDirectory = new File(TaskEventManager.getMessagesDirectory(), "Quarantine");

        return quarantineDirectory;
    }

    /**
     * Events waiting to be sent, oldest first; the event being sent has already been polled out,
     * so it sits in currentEvent rather than here.
     */
    private Queue<TaskEvent> pendingEvents = new LinkedList<TaskEvent>();

    /**
     * Wakes the worker: enqueue, start, retryQuarantinedEvents and stop release it, and
     * processEvents resets it after each wake-up before draining the queue.
     */
    private CompletionLatch itemAddedSignal = new CompletionLatch(false);

    /**
     * Java monitors are reentrant, so methods already holding this lock can still call getState
     * and setState.
     */
    private Object stateLock = new Object();

    /**
     * A single thread, so processEvents is the only code that uploads and at most one event is in
     * flight.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Local task IDs whose events must not be sent; any queued event with one of these IDs is
     * moved to quarantine instead.
     */
    private List<UUID> quarantinedIds = new ArrayList<UUID>();
    /**
     * Wraps the DelaySchedule; sendEvent waits on it between retries and resets it after each
     * event, and close releases it.
     */
    private ResourceScope transport;
    private QueueState state;
    private TaskEventUploader eventUploader;
    private TaskEvent currentEvent;
    // Set when a retry of quarantined events was requested while the queue was not idle.
    private boolean restorePending;
    private boolean closed = false;

    /**
     * Starts the worker at once, but it stays blocked on itemAddedSignal until start() or, once
     * started, enqueue releases it.
     */
    public TaskEventQueue(DelaySchedule resources) {
        setState(QueueState.NotStarted);

        transport = new ResourceScope(resources);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception ends the worker for good: it is logged, and sent to Crashlytics
                // only when the crash-report setting is non-null and true.
                try {
                    processEvents();
                } catch (Exception ex) {
                    AppLog.log("TaskEventQueue", LogLevel.Error, "TaskEventQueue: Processing events failure");
                    AppLog.log("TaskEventQueue", LogLevel.Trace, ex);

                    Boolean crashReportsEnabled = Settings.Defaults.getCrashReportsEnabled();
                    if (crashReportsEnabled != null && crashReportsEnabled) {
                        Crashlytics.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Fired once per event after it has uploaded successfully, not when it is enqueued.
     */
    private TaskEventListenerList itemAddedListeners = new TaskEventListenerList();
    public void addItemAddedListener(TaskEventListener2 listener) {
        itemAddedListeners.addListener(listener);
    }

    /**
     * Fired when a completion event fails to upload; that event is deleted rather than
     * quarantined.
     */
    private NavigationNotifier completionListeners = new NavigationNotifier();
    public void addCompletionListener(NavigationListener listener) {
        completionListeners.addListener(listener);
    }

    private QueueState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    private void setState(QueueState newState) {
        synchronized (stateLock) {
            state = newState;
            AppLog.log("TaskEventQueue", LogLevel.Trace, "TaskEventQueue: State = " + state.name());
        }
    }

    /**
     * Returns an unmodifiable snapshot copied under the lock, so later enqueues or polls do not
     * change it.
     */
    public List<TaskEvent> getPendingEvents() {
        synchronized (stateLock) {
            return Collections.unmodifiableList(new ArrayList<TaskEvent>(pendingEvents));
        }
    }

    /**
     * Read without the lock; null before the first event and between events.
     */
    public TaskEvent getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Throws IllegalStateException once stopping; before start() the event is stored but the
     * signal is left for start() to release.
     */
    public void enqueue(TaskEvent event) {
        synchronized (stateLock) {
            if (getState() == QueueState.Stopping || getState() == QueueState.Stopped)
                throw new IllegalStateException(
                        "Cannot process an event when the TaskEventQueue is stopping or has stopped");

            AppLog.log("TaskEventQueue", LogLevel.Trace, "TaskEventQueue: Event added " + event.toString());
            // Store the event in the queue
            pendingEvents.offer(event);

            if (getState() != QueueState.NotStarted)
                itemAddedSignal.release();
        }
    }

    /**
     * Only the first call has any effect; quarantined files are loaded, recording their task IDs,
     * before the signal is released, and it is released only if something was already enqueued.
     */
    public void start() {
        if (getState() == QueueState.NotStarted) {
            setState(QueueState.Idle);
            loadQuarantinedEvents();
            if (pendingEvents.size() > 0)
                itemAddedSignal.release();
        }
    }

    /**
     * Wakes the worker from what it is blocked on: the upload when Running, the retry wait when
     * Retrying, the signal when Idle; in NotStarted, Stopping or Stopped the state is left
     * unchanged.
     */
    public void stop() {
        synchronized (stateLock) {
            if (getState() == QueueState.Running) {
                setState(QueueState.Stopping);
                if (eventUploader != null)
                    eventUploader.cancel();
            } else if (getState() == QueueState.Retrying) {
                setState(QueueState.Stopping);
                transport.cancel();
            } else if (getState() == QueueState.Idle) {
                setState(QueueState.Stopping);
                itemAddedSignal.release();
            }
        }

        // A retry requested while busy is not run here; the quarantined files are only renamed
        // back into the messages directory, without being enqueued.
        if (restorePending)
            restoreQuarantinedEvents();
    }

    /**
     * Renames each quarantined file to a free name in the messages directory; a failure on one
     * file is logged and the loop goes on to the next.
     */
    private static void restoreQuarantinedEvents() {
        for (File f : listQuarantinedFiles()) {
            try {
                UUID taskId = TaskEvent.taskIdFromFile(f);
                String messageName = TaskEvent.messageNameFromFile(f);

                File restorePath = TaskEvent.findUniqueEventFile(TaskEventManager.getMessagesDirectory(), taskId, messageName);
                f.renameTo(restorePath);
            } catch (Throwable ex) {
                AppLog.logError("TaskEventQueue", ex, "Failed to restore quarantined task event from " + f.getPath());
            }
        }
    }

    /**
     * Runs only when Idle; otherwise it sets restorePending so the worker retries on its next loop
     * pass, or stop() restores the files.
     */
    public void retryQuarantinedEvents() {
        boolean itemAdded = false;

        synchronized (stateLock) {
            if (getState() == QueueState.Idle) {
                if (quarantineDirectory().exists()) {
                    // Clear the current list of quarantined events
                    quarantinedIds.clear();

                    // Files come oldest first by modification time, so restored events are
                    // enqueued in that order; files modified at 10, 30 and 20 are enqueued as 10,
                    // 20, 30.
                    for (File f : listQuarantinedFiles()) {
                        UUID taskId = Constants.EMPTY_UUID;
                        try {
                            taskId = TaskEvent.taskIdFromFile(f);
                            String messageName = TaskEvent.messageNameFromFile(f);

                            File restorePath = TaskEvent.findUniqueEventFile(TaskEventManager.getMessagesDirectory(),
                                    taskId, messageName);
                            f.renameTo(restorePath);

                            TaskEvent event = TaskEvent.load(restorePath);
                            pendingEvents.offer(event);
                            itemAdded = true;
                        } catch (Throwable ex) {
                            // taskId still holds its initial value when taskIdFromFile threw, so
                            // there is no ID to block and the failure is only logged.
                            if (Constants.EMPTY_UUID.equals(taskId)) {
                                AppLog.logError("TaskEventQueue", ex, "Failed to retry quarantined task event from " + f.getPath());
                            } else {
                                handleLoadFailure(f, ex);
                            }
                        }
                    }
                }
                // Cleared even when the quarantine directory is missing, so the request is not
                // repeated on the next loop pass.
                restorePending = false;

                if (itemAdded)
                    itemAddedSignal.release();
            } else {
                restorePending = true;
            }
        }
    }

    /**
     * Blocks the file's task, moves the file back into quarantine under a unique name and notifies
     * the user; if the task ID cannot be parsed neither step runs, if only the message name fails
     * the task is blocked but the file stays, and the notification is shown in every case.
     */
    void handleLoadFailure(File f, Throwable ex) {
        AppLog.logError("TaskEventQueue", ex, "Failed to load task event from " + f.getPath());
        try {
            UUID taskId = TaskEvent.taskIdFromFile(f);
            markQuarantined(taskId);

            String messageName = TaskEvent.messageNameFromFile(f);

            f.renameTo(TaskEvent.findUniqueEventFile(quarantineDirectory(), taskId, messageName));
        } catch (Throwable ignore) {
            // If we fail to determine the quarantined task ID, then there
            // will be no task blocked.
        }

        // Notify the application of the load failure
        Context appContext = AppContext.getContext();
        NotificationHelper.show(65282, new LoadTaskFailedNotification(
                appContext,
                appContext.getString(R.string.business_failed_to_load_task_event)));
    }

    /**
     * Each outer pass returns to Idle, runs any pending retry, waits for the signal, then drains
     * the queue while Running; it ends when a pass leaves the state as anything but Running, such
     * as Stopping after stop().
     */
    private void processEvents() {
        transport.reset();

        do {
            // Before start() the state stays NotStarted here, so start() is what first moves the
            // queue to Idle.
            if (getState() != QueueState.NotStarted)
                setState(QueueState.Idle);

            if (restorePending)
                retryQuarantinedEvents();

            // An interrupt is treated like a wake-up, and the state check below decides what
            // happens next.
            try {
                itemAddedSignal.await();
                itemAddedSignal.reset();
                Log.i("1stTouch.TaskEventQueue", "ItemAddedEvent set");
            } catch (InterruptedException e) {
                Log.i("1stTouch.TaskEventQueue", "ItemAddedEvent interrupted");
                // Ignore
            }

            // Has the queue been stopped?
            if (getState() != QueueState.Stopping) {
                setState(QueueState.Running);
                currentEvent = null;

                // Process all events until there are none left (or the queue leaves the Running state)
                while (getState() == QueueState.Running && (currentEvent = takeNextEvent()) != null) {
                    if (isQuarantined(currentEvent)) {
                        AppLog.log("TaskEventQueue", LogLevel.Information,
                                AppContext
                                        .getContext()
                                        .getString(R.string.business_quarantined_previous_event,
                                                currentEvent.toString()));

                        try {
                            quarantineEvent(currentEvent);
                        } catch (FailedToSaveEventException ex) {
                            AppLog.log("TaskEventQueue", LogLevel.Warning, ex, "Failed to quarantine event");
                        }
                    } else {
                        sendEvent(currentEvent);
                    }
                }
            }
        } while (getState() == QueueState.Running);

        setState(QueueState.Stopped);
    }

    private boolean isQuarantined(TaskEvent event) {
        synchronized (stateLock) {
            return quarantinedIds.contains(event.getLocalTaskId());
        }
    }

    /**
     * Called from start(); each loaded file passes through quarantineEvent, which records its task
     * ID and shows a notification, and a file that cannot be loaded still blocks its task if its
     * ID can be parsed.
     */
    private void loadQuarantinedEvents() {
        if (quarantineDirectory().exists()) {
            for (File f : listQuarantinedFiles()) {
                try {
                    TaskEvent event = TaskEvent.load(f);
                    quarantineEvent(event);
                } catch (Throwable ex) {
                    AppLog.logError("TaskEventQueue", ex, "Failed to load quarantined task event");

                    handleQuarantinedLoadFailure(f);
                }
            }
        }
    }

    private void handleQuarantinedLoadFailure(File f) {
        try {
            UUID taskId = TaskEvent.taskIdFromFile(f);
            markQuarantined(taskId);
        } catch (Throwable ignore) {
            // If we fail to determine the quarantined task ID, then there
            // will be no task blocked.
        }

        // Notify the application of the load failure
        Context appContext = AppContext.getContext();
        NotificationHelper.show(65283,
                new QuarantinedTaskNotification(
                        appContext,
                        appContext.getString(R.string.business_failed_to_load_quarantined_task)));
    }

    /**
     * Returns quarantined *.event files oldest first by last-modified time, so they are restored
     * and reloaded in that order.
     */
    private static File[] listQuarantinedFiles() {
        File[] result = quarantineDirectory().listFiles(new QuarantineFileFilter("*.event"));
        Arrays.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }

            public int compareFiles(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        return result;
    }

    /**
     * Counts the same *.event files without sorting; 0 when the directory does not exist.
     */
    public int getQuarantinedEventCount() {
        return quarantineDirectory().exists() ? quarantineDirectory().listFiles(
                new QuarantineFileFilter("*.event")).length : 0;
    }

    /**
     * Repeats the upload only while the uploader reports it is retrying and the queue is still
     * Running; success, cancellation or a final failure ends the loop after that pass, and the
     * uploader is closed and the transport reset whatever the outcome.
     */
    private void sendEvent(TaskEvent event) {
        // Create the uploader for the event
        eventUploader = TaskEventUploader.forTaskEvent(event);

        // Retry the event until no network or it
        // has sent successfully
        do {
            AppLog.log("TaskEventQueue", LogLevel.Trace, "TaskEventQueue: Sending event " + event.toString());

            // Upload the event and check the status
            eventUploader.upload2();

            if (eventUploader.isUploaded()) {
                // The event was uploaded, so notify the item added
                // notifier.
                AppLog.log("TaskEventQueue", LogLevel.Trace, "TaskEventQueue: Sent event " + event.toString());

                if (itemAddedListeners.hasListeners())
                    itemAddedListeners.fire(new Event<TaskEvent>(this, event));

                event.delete();
            } else if (eventUploader.isCancelled()) {
                // A cancelled upload, as after stop(), moves the queue to Stopping so both worker
                // loops exit.
                setState(QueueState.Stopping);
            } else if (eventUploader.isRetrying()) {
                setState(QueueState.Retrying);

                // Blocks until the next retry is due or stop() cancels the transport; if stop()
                // ran meanwhile, the state is Stopping and stays so, which ends the loop.
                transport.waitForRetry();
                if (getState() == QueueState.Retrying) {
                    setState(QueueState.Running);
                }
            } else {
                if (eventUploader.getLastError() != null) {
                    AppLog.logError("TaskEventQueue",
                            eventUploader.getLastError(),
                            "TaskEventQueue: Quarantined event " + event.toString());
                } else {
                    AppLog.log("TaskEventQueue", LogLevel.Error, "TaskEventQueue: Quarantined event "
                            + event.toString() + " (NO EXCEPTION SUPPLIED)");
                }

                // A failed completion event is deleted and reported to completionListeners instead
                // of being quarantined, so its task ID is not blocked.
                if (event.isCompletionEvent()) {
                    AppLog.log("TaskEventQueue", LogLevel.Trace, "TaskEventQueue: Completion event failed " + event.toString());

                    // Notify the completion notifier.
                    if (completionListeners.hasListeners())
                        completionListeners.fire(new Event<TaskEvent>(this, event));

                    event.delete();
                } else {
                    // Ensure the event is in the quarantine directory
                    try {
                        // If the file cannot be moved this is only logged; the task ID is then not
                        // recorded, so later events of that task are still sent.
                        quarantineEvent(event);
                    } catch (FailedToSaveEventException ex) {
                        AppLog.log("TaskEventQueue", LogLevel.Warning, ex, "Failed to quarantine event");
                    }
                }
            }

            // Loop if the state is "Running" and not cancelled
        } while (getState() == QueueState.Running && !eventUploader.isCancelled()
                && !eventUploader.isUploaded() && eventUploader.isRetrying());

        try {
            eventUploader.close();
        } catch (IOException ex) {
            Log.w("1stTouch.TaskEventQueue", "Ignoring IOException when closing event uploader");
        } finally {
            // Cleared so stop() does not cancel an uploader that has already finished.
            eventUploader = null;
            transport.reset();
        }
    }

    /**
     * Adds the task ID at most once and shows a notification with the manager's custom text when
     * set, else the default message; if moveToQuarantine throws, nothing is recorded or shown.
     */
    private void quarantineEvent(TaskEvent event) throws FailedToSaveEventException {
        event.moveToQuarantine();

        synchronized (stateLock) {
            if (!quarantinedIds.contains(event.getLocalTaskId()))
                quarantinedIds.add(event.getLocalTaskId());
        }

        // Notify the application that an event has been quarantined
        Context appContext = AppContext.getContext();
        NotificationHelper.show(65283,
                new QuarantinedTaskNotification(appContext,
                        TaskEventManager.Instance.getQuarantineNotificationText() != null
                                ? TaskEventManager.Instance.getQuarantineNotificationText()
                                : appContext.getString(R.string.business_task_event_failed_to_send)));
    }

    /**
     * Returns null when the queue is empty, which ends the drain loop in processEvents.
     */
    private TaskEvent takeNextEvent() {
        synchronized (stateLock) {
            TaskEvent next = null;
            if (pendingEvents.size() > 0) {
                next = pendingEvents.poll();
            }
            return next;
        }
    }

    @Override
    public void close() {
        if (!closed) {
            stop();

            if (transport != null) {
                transport.close();
                transport = null;
            }

            executor.shutdown();

            closed = true;
        }
    }

    /**
     * Unlike quarantineEvent this does not check for duplicates, so an ID may appear twice; the
     * contains checks behave the same either way.
     */
    void markQuarantined(UUID taskId) {
        synchronized (stateLock) {
            quarantinedIds.add(taskId);
        }
    }
}
