/*
 * Runs reference data updates one at a time on a background pool and relays their status and
 * results to listeners. requestUpdate starts a run when idle and otherwise keeps at most one
 * queued request; runUpdate then repeats until nothing is queued and returns to Idle under the
 * same lock. Each run in performUpdate builds an UpdateContext over the shared rule manager,
 * listens to its status changes, stores the last result and success time, and fires the result to
 * observers.
 */
package com.renvaro.business.referenceupdate;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.common.Event;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

/**
 * Orchestrates asynchronous rules-based updates to the reference data
 */
class ReferenceUpdateScheduler implements ReferenceUpdateListener {
    /**
     * Static cached pool shared by every scheduler; threads are made on demand, while the state
     * check keeps each instance to one running update at a time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private UpdateResult lastResult;
    private ResultNotifier resultNotifier = new ResultNotifier();
    private ReferenceUpdateListenerList listenerList = new ReferenceUpdateListenerList();
    private SchedulerState state;
    /**
     * Guards state and queuedRequest; the handoff between requestUpdate and the end of runUpdate
     * depends on both being read and written under it.
     */
    private Object lock = new Object();
    private ScheduledRequest queuedRequest;
    private UpdateProgress status = null;
    private ReferenceFileManager updateRules;
    private DateTime lastSucceeded;

    public ReferenceUpdateScheduler() {
        this.status =
            new UpdateProgress(
                AppContext.getContext().getString(R.string.business_ref_update_not_checked));
        this.state = SchedulerState.Idle;
        this.updateRules = new ReferenceFileManager();
    }

    public ReferenceFileManager getUpdateRules() {
        return this.updateRules;
    }

    public void startUpdate() {
        requestUpdate(false);
    }

    public void requestUpdate(boolean forced) {
        synchronized (lock) {
            // While a run is in progress only the first further request is kept; later ones, and
            // their forced flag, are dropped until that request is taken.
            if (this.state == SchedulerState.Idle) {
                AppLog.log("ReferenceUpdate.Scheduler", LogLevel.Trace,
                    AppContext.getContext()
                        .getString(R.string.business_synchronise_ref_data));
                startAsync(new ScheduledRequest(forced));
            } else {
                if (this.queuedRequest == null) {
                    this.queuedRequest = new ScheduledRequest(forced);
                }
            }
        }
    }

    private enum SchedulerState {
        Idle, Processing
    }

    private class ScheduledRequest {
        private boolean forced;

        public ScheduledRequest(boolean forced) {
            this.forced = forced;
        }

        public boolean isForced() {
            return this.forced;
        }
    }

    private void startAsync(final ScheduledRequest request) {
        // Set to Processing before the task is submitted, while requestUpdate still holds the
        // lock, so a concurrent request queues instead of starting a second run.
        this.state = SchedulerState.Processing;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runUpdate(request);
            }
        });
    }

    private void runUpdate(ScheduledRequest request) {
        do {
            try {
                setStatusMessage(R.string.business_updating_reference_files);
                performUpdate(request.isForced());
            } catch (Throwable error) {
                AppLog.log("ReferenceUpdate.Scheduler",
                    LogLevel.Error,
                    error,
                    AppContext.getContext().getString(R.string.business_error_ref_update));
            }
            // Taking the queued request and setting Idle in one locked block means a request
            // arriving just after sees Idle and starts a new run rather than waiting on a loop
            // that has ended.
            synchronized (this.lock) {
                request = this.queuedRequest;
                this.queuedRequest = null;
                if (request == null) {
                    this.state = SchedulerState.Idle;
                }
            }
        } while (request != null);
    }

    private void performUpdate(boolean forced) {
        AppLog.log("ReferenceUpdate.Scheduler", LogLevel.Trace, AppContext
            .getContext().getString(R.string.business_starting_ref_update));

        UpdateContext context = new UpdateContext(this.updateRules);
        try {
            this.lastResult = null;
            // The listener is removed in a finally block so a throwing run does not leave the
            // context calling back into this scheduler.
            context.addListener(this);
            UpdateResult result;
            try {
                result = context.runUpdate(forced);
            } finally {
                context.removeListener(this);
            }
            this.lastResult = result;
            // lastSucceeded moves only when the code is Succeeded; other outcomes keep the
            // previous time.
            if (result.getResultCode() == UpdateResultCode.Succeeded) {
                this.lastSucceeded = DateTime.now();
            }
            AppLog.log("ReferenceUpdate.Scheduler",
                LogLevel.Trace,
                String.format(AppContext.getContext()
                    .getString(R.string.business_ref_update_completed),
                    result.getResultCode().name(), result.getMessage()));
            if (result.getError() != null) {
                AppLog.logError("ReferenceUpdate.Scheduler", result.getError());
            }
            setResult(result);
        } finally {
            // A failing close is ignored so it cannot mask the result or an error from the run.
            try {
                context.close();
            } catch (IOException e) {
                ;
            }
        }
    }

    @Override
    public void onStatusChanged(Event<UpdateProgress> e) {
        setStatus(e.getValue());
    }

    private void setStatusMessage(int stringID) {
        Context context = AppContext.getContext();
        String message = context.getString(stringID);
        setStatus(new UpdateProgress(message));
    }

    private void setStatus(UpdateProgress status) {
        this.status = status;
        notifyStatus(status);
    }

    private void notifyStatus(UpdateProgress status) {
        // Events are created only when someone is listening; setStatus has already stored the
        // status either way.
        if (this.listenerList.hasListeners()) {
            this.listenerList.fire(new Event<>(this, status));
        }
    }

    protected void notifyStarted() {
        if (this.resultNotifier.hasListeners()) {
            // Observers get a new, empty UpdateResult as the start signal.
            this.resultNotifier.fire(new UpdateResult());
        }
    }

    private void setResult(UpdateResult result) {
        this.lastResult = result;
        if (this.resultNotifier.hasListeners()) {
            this.resultNotifier.fire(result);
        }
    }

    public void addObserver(ResultListener listener) {
        this.resultNotifier.addListener(listener);
    }

    public void removeObserver(ResultListener listener) {
        this.resultNotifier.removeListener(listener);
    }

    public void addListener(ReferenceUpdateListener listener) {
        this.listenerList.addListener(listener);
    }

    public void removeListener(ReferenceUpdateListener listener) {
        this.listenerList.removeListener(listener);
    }

    public void addRule(UpdateFileChecker checker) {
        // Rules go into the manager shared by every later UpdateContext that performUpdate
        // creates.
        this.updateRules.addPolicy(checker);
    }
}
