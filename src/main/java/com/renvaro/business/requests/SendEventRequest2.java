/*
 * Sends a task message to the task queue on behalf of a named user, calling retractTaskMessage on
 * it. SendCompletedEvent extends this class and reuses its fields through the protected getters.
 * The constructor marks the request retryable and uses the message name in its description.
 */
package com.renvaro.business.requests;

import android.accounts.OperationCanceledException;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.R;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueService;

import java.io.IOException;
import java.net.URL;

public class SendEventRequest2 extends CommsRequest {

    private TaskMessage event;
    private String userName;

    /**
     * Protected so subclasses can send the same event with a different service call.
     */
    protected TaskMessage getEvent() {
        return event;
    }

    protected String getUserName() {
        return userName;
    }

    public SendEventRequest2(final TaskMessage event, final String userName) {
        // The third argument to the base is 80 here, where the message requests use 40.
        super(AppContext.getContext().getString(R.string.business_sending_event, event.getMessageName()), CommsRequestType.Upload, 80);
        setRetryable(true);
        this.event = event;
        this.userName = userName;
    }

    @Override
    protected void execute() throws OperationCanceledException, RequestedServiceNotAvailableException, ServiceUnavailableException, IOException {
        URL taskQueueAddress = new URL(ServiceLocator.Instance.requestService("Task Queue"));
        AuthSession auth = CredentialsManager.getInstance().getCurrentCredentials();
        TaskQueueService service;

        // Credentials are chosen in three cases. A matching name reuses the current session. A
        // different name uses a token fetched for that user. If that token is null, the request
        // falls back to the current user and logs it.
        if (getUserName().equals(auth.getName())) {
            service = new TaskQueueService(taskQueueAddress, Settings.Defaults.isKeepAliveHttps(), auth.getName(), auth.getAuthToken());
        } else {
            String token = CredentialsManager.getInstance().getAuthTokenBlocking(getUserName());
            if (token != null) {
                service = new TaskQueueService(taskQueueAddress, Settings.Defaults.isKeepAliveHttps(), getUserName(), token);
            } else {
                AppLog.log(LogLevel.Information, "Event has no user, sending with the current user: " + auth.getName());
                service = new TaskQueueService(taskQueueAddress, Settings.Defaults.isKeepAliveHttps(), auth.getName(), auth.getAuthToken());
            }
        }
        try {
            service.retractTaskMessage(event);
        } catch (ServiceFaultException e) {
            // Fault code 58000 is swallowed with a warning, so the request completes. Other codes
            // are logged, then sent to fail with the result of CommsScheduler.isAuthError.
            if (e.getFault().getCode() == 58000) {
                AppLog.log(LogLevel.Warning, "Failed to send event for unknown task; error has been ignored");
            } else {
                AppLog.logError(e, "Failed to send event " + event.toString());
                fail(e, CommsScheduler.isAuthError(e.getFault().getCode()));
            }
        }
    }
}
