/*
 * Uploads one task event to the task queue service. The constructor copies metadata from a
 * TaskEventUploader into a TaskEventData and marks the request blocking. The payload is attached
 * separately through appendEventData before run() sends it. execute() chooses credentials in one
 * of three ways: the current session, a token fetched for the event's user, or the current session
 * as a fallback. It then calls saveTaskEvent; fault 58000 ends as success and other faults fail,
 * with auth codes recoverable.
 */
package com.renvaro.business.requests;

import android.accounts.OperationCanceledException;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.tasks.TaskEventUploader;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.TaskEventData;
import com.renvaro.services.taskqueue.TaskQueueService;

import java.io.IOException;
import java.net.URL;

/**
 * Request to send a task event.
 */
public class SendEventRequest extends CommsRequest
{
    /** The event. */
    private TaskEventData event;

    /**
     * assignedUserName becomes the event's user name and later decides which credentials execute()
     * uses.
     */
    public SendEventRequest(TaskEventUploader eventUploader, String assignedUserName)
    {
        // The description comes from a resource string, with the event's message name as its
        // format argument.
        super(
                AppContext
                        .getInstance()
                        .getString(
                                R.string.business_sending_event,
                                eventUploader.getMessageName()),
                CommsRequestType.Upload,
                80);

        this.setBlocking(true);
        this.event = new TaskEventData();
        this.event.setClientTaskId(eventUploader.getUnscheduledTaskId());
        this.event.setTaskId(eventUploader.getScheduledTaskId());
        this.event.setEventId(eventUploader.getEventId());
        this.event.setCompletionEvent(eventUploader.isCompletionEvent());
        this.event.setDataCompressed(eventUploader.isDataCompressed());
        this.event.setTaskScheduled(eventUploader.isScheduled());
        this.event.setMessageName(eventUploader.getMessageName());
        this.event.setSentAt(eventUploader.getSentAt());
        this.event.setUserName(assignedUserName);
        // Records the uploader's bytes-to-send count as the transport size. The bytes themselves
        // and their offset are set later by appendEventData.
        this.event.setDataTransportSize(eventUploader.getBytesToSend());
        this.event.setFormat(eventUploader.getDataFormat());
    }

    @Override
    protected void execute() throws OperationCanceledException,
            RequestedServiceNotAvailableException, ServiceUnavailableException,
            IOException
    {
        URL taskQueueUrl = new URL(ServiceLocator.Instance.requestService(
                "Task Queue"));
        AuthSession authSession = CredentialsManager.getInstance()
                .getCurrentCredentials();

        TaskQueueService tqs = null;
        // When the event's user is the current session user, the session token is reused with no
        // further lookup.
        if (this.event.getUserName().equals(authSession.getName()))
        {
            tqs = new TaskQueueService(taskQueueUrl,
                    Settings.Defaults.isKeepAliveHttps(), authSession.getName(),
                    authSession.getAuthToken());
        }
        else
        {
            // For a different user, a token is obtained with a blocking call, so execute() may
            // wait here.
            String authToken = CredentialsManager.getInstance()
                    .getAuthTokenBlocking(this.event.getUserName());
            if (authToken != null)
            {
                tqs = new TaskQueueService(taskQueueUrl,
                        Settings.Defaults.isKeepAliveHttps(),
                        this.event.getUserName(), authToken);
            }
            else
            {
                // When the token is null, the event goes out under the current session's name and
                // token. The event body still names the assigned user.
                AppLog.log(
                        LogLevel.Information,
                        "Event has no user, sending with the current user: "
                                + authSession.getName());
                tqs = new TaskQueueService(taskQueueUrl,
                        Settings.Defaults.isKeepAliveHttps(),
                        authSession.getName(), authSession.getAuthToken());
            }
        }

        try
        {
            tqs.saveTaskEvent(this.event);
        }
        catch (ServiceFaultException e)
        {
            // fail() is not called on this path, so run() completes the request and isSucceeded()
            // reports true.
            if (e.getFault().getCode() == 58000)
            {
                // Error 58000 means the event refers to an unknown task; it is logged and ignored
                AppLog.log(LogLevel.Warning,
                        "Failed to send event for unknown task; error has been ignored");
            }
            else
            {
                AppLog.logError(e, "Failed to send event " + describeEvent());
                // Auth-error codes make the failure recoverable, and any other code makes it
                // non-recoverable.
                this.fail(e, CommsScheduler.isAuthError(e.getFault().getCode()));
            }
        }
    }

    /**
     * Describes the event being sent.
     * 
     * @return the string
     */
    private String describeEvent()
    {
        // The two formats differ only in the word scheduled or unscheduled, and both print
        // getTaskId(). For example, offset 0 with a 512-byte payload prints "Data offset/length:
        // 0/512".
        return this.event.isTaskScheduled() ? String.format(
                "%1$s event (Id = %2$s) for scheduled task %3$s. Data offset/length: %4$d/%5$d",
                event.getMessageName(), event.getEventId(), event.getTaskId(),
                event.getOffset(), event.getData().length) : String.format(
                "%1$s event (Id = %2$s) for unscheduled task %3$s. Data offset/length: %4$d/%5$d",
                event.getMessageName(), event.getEventId(), event.getTaskId(),
                event.getOffset(), event.getData().length);
    }

    /**
     * Append event data to the event.
     * 
     * @param buffer the buffer to append.
     * @param offset the offset into the buffer from which data will be read.
     * @param length the number of bytes to append.
     */
    public void appendEventData(byte[] buffer, int offset, int length)
    {
        // The data array is reused when its length already matches and replaced otherwise. For
        // example, chunks of 1024, 1024 and then 300 bytes reuse one array for the second chunk
        // and allocate a 300-byte array for the third.
        if ((this.event.getData() == null)
                || this.event.getData().length != length)
        {
            this.event.setData(new byte[length]);
        }
        // Copies length bytes, starting at offset in the source buffer, into the event array from
        // index 0. If offset plus length exceeds the buffer size, arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(buffer, offset, this.event.getData(), 0, length);
        // The source offset is stored as the event's offset, which is the data offset
        // describeEvent reports.
        this.event.setOffset(offset);
    }
}
