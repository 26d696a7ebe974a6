/*
 * Android service that hosts a TaskQueueManager and exposes itself to clients through a
 * TaskQueueBinder. It starts a non-forced sync when credentials become valid with an enabled
 * discovery service and a last user. It refreshes task names when forms load and turns each sync
 * result into user notifications for new tasks, failure or partial success. Listener registration
 * happens in onCreate and is undone in onDestroy, while the manager's result listener is added in
 * the constructor.
 */
package com.renvaro.business.taskqueue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.R;
import com.renvaro.business.FormDetails;
import com.renvaro.business.FormRepository;
import com.renvaro.business.FormsListListener;
import com.renvaro.business.FormsListener;
import com.renvaro.business.ValidationState;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.notifications.NewTasksNotification;
import com.renvaro.business.notifications.NotificationHelper;
import com.renvaro.business.notifications.TaskUpdateFailedNotification;
import com.renvaro.business.notifications.TaskUpdatePartialSuccessNotification;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.common.Event;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.util.List;

/**
 * Background Task Synchronization Service
 * <p/>
 * Binds to TaskQueueBinder which allows the calling application
 * to schedule a sync operation or obtain a TaskManager for Task Management.
 */
public class TaskQueueService extends Service implements
        FormsListener,
        FormsListListener,
        TaskQueueListener {

    private final TaskQueueBinder binder;
    private final TaskQueueManager manager;

    /**
     * The manager, and with it its thread pool and task factory, lives as long as this service
     * object.
     */
    public TaskQueueService() {
        AppLog.log(LogLevel.Information, "*** Creating Task Queue Service ***");
        this.binder = new TaskQueueBinder(this);
        this.manager = new TaskQueueManager();
        this.manager.addResultListener(this);
    }

    @Override
    public void onCreate() {
        // Note: onCreate is only called once per service instance, not once per use
        AppLog.log(LogLevel.Information, "*** Starting Task Queue Service ***");
        super.onCreate();

        CredentialsManager.getInstance().addStateListener(this);
        FormRepository.getInstance().addListener(this);
        // The service is first bound when a user's credentials are set, after their state has changed: catch up
        onCredentialStateChanged(CredentialsManager.getInstance().getCredentialState());
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; no work is
        // started from the intent itself.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.log(LogLevel.Information, "*** Unbinding to Task Queue Service ***");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        AppLog.log(LogLevel.Information, "*** Stopping Task Queue Service ***");
        this.manager.removeResultListener(this);
        CredentialsManager.getInstance().removeStateListener(this);
        FormRepository.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.log(LogLevel.Information, "*** Binding to Task Queue Service ***");
        return this.binder;
    }

    public void synchronize(boolean isForced) {
        this.manager.requestSync(isForced);
    }

    public TaskManager getTaskFactory() {
        return this.manager.getTaskFactory();
    }

    @Override
    public void onResult(Event<TaskQueueResult> event) {
        TaskQueueResult queueResult = event.getValue();

        // New tasks are announced regardless of status, so a failed or partial run can raise two
        // notifications.
        if (queueResult.hasNewTasks()) {
            NotificationHelper.show(65282, new NewTasksNotification(this));
        }

        switch (queueResult.getStatus()) {
            case Failed:
                notifyFailure(queueResult.getErrors());
                break;
            case PartialSuccess:
                notifyPartialFailure(queueResult.getErrors());
                break;
            default:
                break;
        }
    }

    private void notifyFailure(List<Throwable> errors) {
        String message;
        // A Failed result always has at least one error, since only addError sets it. So this
        // picks the generic text for two or more errors and the error's own message for exactly
        // one.
        if (errors.size() != 1) {
            message = getString(R.string.business_multiple_errors_occurred);
        } else {
            message = errors.get(0).getMessage();
        }
        NotificationHelper.show(
                65283,
                new TaskUpdateFailedNotification(this, message));
    }

    private void notifyPartialFailure(List<Throwable> errors) {
        String message;
        // PartialSuccess also implies at least one error; with exactly one, its message is shown.
        if (errors.size() != 1) {
            message = getString(R.string.business_multiple_errors_occurred);
        } else {
            message = errors.get(0).getMessage();
        }
        NotificationHelper.show(
                65284,
                new TaskUpdatePartialSuccessNotification(this, message));
    }

    @Override
    public void onCredentialStateChanged(ValidationState state) {
        // All three checks must pass, and the sync is never forced from here.
        if ((state == ValidationState.Valid)
                && DiscoveryServices.hasEnabledService()
                && CredentialsManager.getInstance().hasLastUser()) {
            synchronize(false);
        }
    }

    @Override
    public void onFormsLoaded(List<FormDetails> formList) {
        // Forms have changed, so let the manager re-check its tasks.
        this.manager.refreshTaskNames();
    }

    @Override
    public void onFormsEmpty() {
    }

    public void refreshTasks() {
        // Clears the task manager's tasks and fires its change event; no sync is requested.
        this.manager.notifyTasksChanged();
    }

}
