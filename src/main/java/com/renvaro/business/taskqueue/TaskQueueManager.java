/*
 * Serializes sync requests onto a background thread pool and runs a fresh TaskQueueStateMachine
 * per request over one shared TaskManager. A lock guards the Idle/Processing state and a single
 * queued request. While a run is in progress at most one further request is kept, and the worker
 * loop drains it before going idle. Listeners hear an event before every run and the result after
 * it. The last result and last success time are kept for later notification.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.Event;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.util.EventObject;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

class TaskQueueManager {

    private enum ManagerState {
        Idle,
        Processing;
    }

    private class SyncRequest {

        private final boolean forced;

        public boolean isForced() {
            return forced;
        }

        public SyncRequest(boolean isForced) {
            this.forced = isForced;
        }
    }

    private ExecutorService executor;
    private Object lock;
    private ManagerState state;
    /**
     * Holds at most one pending request; it is set and cleared only under lock.
     */
    private SyncRequest queuedRequest;
    private TaskQueueEventNotifier eventNotifier;
    private TaskEventDispatcher taskEvents;
    private TaskQueueResultNotifier resultNotifier;
    private TaskManager taskFactory;
    private TaskQueueResult lastResult;
    private DateTime lastSuccess;

    public TaskQueueManager() {
        this.executor = Executors.newCachedThreadPool();
        this.lock = new Object();
        this.state = ManagerState.Idle;
        this.resultNotifier = new TaskQueueResultNotifier();
        this.eventNotifier = new TaskQueueEventNotifier();
        this.taskEvents = new TaskEventDispatcher();
        this.taskFactory = new TaskManager();
    }

    public void addResultListener(TaskQueueListener listener) {
        this.resultNotifier.addListener(listener);
    }

    public void removeResultListener(TaskQueueListener listener) {

        this.resultNotifier.removeListener(listener);
    }

    /**
     * The OR puts updateName first, so every task is renamed even after one has already reported a
     * change. Listeners then get the previous result again.
     */
    public void refreshTaskNames() {
        boolean notify = false;
        for (TaskRecord task : getTaskFactory().getAllTasks()) {
            notify = task.updateName() || notify;
        }
        if (notify && this.lastResult != null) {
            notifyResultListeners();
        }
    }

    public void notifyTasksChanged() {
        this.taskFactory.clearTasks();
        this.taskEvents.fire(new EventObject(this));

    }

    public TaskManager getTaskFactory() {
        return this.taskFactory;
    }

    public void requestSync(boolean isForced) {
        synchronized (this.lock) {
            final SyncRequest request;
            // Example: a request while Processing with nothing queued is stored; a further one,
            // forced or not, is dropped, so the queued request's flag wins.
            if (this.state == ManagerState.Idle) {
                //start processing
                request = new SyncRequest(isForced);
                startSync(request);
            } else if (this.queuedRequest == null) {
                //queue up a request (always just one queued).
                this.queuedRequest = new SyncRequest(isForced);
            }
        }
    }


    private void startSync(final SyncRequest request) {
        // Called under lock, so the state flips to Processing before any other requestSync can see
        // Idle.
        this.state = ManagerState.Processing;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                runSyncLoop(request);
            }
        });
    }

    private void runSyncLoop(SyncRequest request) {
        do {
            notifyEventListeners();
            try {
                runStateMachine(request.isForced());
            } catch (RuntimeException e) {
                AppLog.log(LogLevel.Error, e, "Task state machine failed");
            }
            synchronized (this.lock) {
                request = this.queuedRequest;
                this.queuedRequest = null;
                // Going idle under the same lock that requestSync uses means a request arriving
                // now is either picked up by this loop or starts a new one, never neither.
                if (request == null) {
                    this.state = ManagerState.Idle;
                }
            }
        } while (request != null);
    }

    private void runStateMachine(boolean isForced) {

        TaskQueueStateMachine machine = new TaskQueueStateMachine(this.taskFactory);

        try {
            machine.setForced(isForced);
            AppLog.log(LogLevel.Information, "Starting task state machine " + machine.hashCode());
            this.lastResult = machine.run();
            // Only PartialSuccess or Succeeded count, since NotSet and Failed have lower values.
            if (lastResult.getStatus().getValue() >= TaskQueueStatus.PartialSuccess.getValue()) {
                this.lastSuccess = DateTime.now();
            }
            notifyResultListeners();
        } finally {
            try {
                // Closing the machine closes a Closeable current state, such as a retry state,
                // before the machine is dropped.
                machine.close();
                AppLog.log(LogLevel.Information, "Done with task state machine " + machine.hashCode());

            } catch (IOException e) {

            }
        }
    }



    private void notifyEventListeners() {
        if (this.eventNotifier.hasListeners()) {
            this.eventNotifier.fire(new EventObject(this));
        }
    }

    private void notifyResultListeners() {
        if (this.resultNotifier.hasListeners()) {
            this.resultNotifier.fire(new Event<TaskQueueResult>(this, this.lastResult));
        }
    }
}
