/*
 * Asks the task queue service which tasks to download, seeding the query with the IDs of every
 * locally held task marked scheduled. The TaskManager is read in execute(), not at construction,
 * so the ID list reflects the tasks held at run time. The userRequested flag, set at construction,
 * chooses between getTaskUpdatesById and getTaskUpdates. The result is kept for getTasks(). The
 * request is marked blocking, and a service fault is recorded as a non-recoverable failure.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskQueueService;
import com.renvaro.services.taskqueue.TaskUpdateInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Retrieves details of all tasks that should be downloaded at this point in time.
 */
public class IdentifyTasksRequest extends CommsRequest
{
    private TaskManager taskManager;
    private List<TaskUpdateInfo> tasks;

    /**
     * Instantiates a new identify tasks request.
     * 
     * @param taskManager
     *        the task manager
     * @param requestedByUser
     *        true if the request was initiated by the user
     */
    public IdentifyTasksRequest(TaskManager taskManager,
            boolean requestedByUser)
    {
        super(AppContext
                .getInstance()
                .getString(R.string.business_identifying_tasks),
                CommsRequestType.Request, 80);

        // Marks the request blocking so isBlocking() reports true to whatever runs it.
        this.setBlocking(true);
        this.taskManager = taskManager;
        this.userRequested = requestedByUser;
    }

    /**
     * Declared after the constructor but assigned in it. It selects which task queue call
     * execute() makes.
     */
    private boolean userRequested;

    /**
     * Gets the tasks.
     * 
     * @return the tasks
     */
    public List<TaskUpdateInfo> getTasks()
    {
        return this.tasks;
    }

    @Override
    protected void execute() throws RequestedServiceNotAvailableException,
            ServiceUnavailableException, MalformedURLException
    {
        URL taskQueueUrl = new URL(ServiceLocator.Instance
                .requestService("Task Queue"));

        AuthSession authSession = CredentialsManager.getInstance()
                .getCurrentCredentials();

        // The URL is resolved before this check, so lookup errors still propagate. With no current
        // session the method returns without calling the service or fail(). run() then calls
        // complete(), so the request counts as succeeded with getTasks() still null on a first
        // run.
        if (authSession != null)
        {
            String userName = authSession.getName();

            TaskQueueService tqs = new TaskQueueService(taskQueueUrl,
                    Settings.Defaults.isKeepAliveHttps(), userName,
                    authSession.getAuthToken());

            try
            {
                // Add all 'scheduled' tasks at this point.
                List<UUID> tasksToProcess = new ArrayList<UUID>();
                // Only tasks whose isScheduled() is true are added. For example, three held tasks
                // with one scheduled send a one-ID list, and none scheduled send an empty list.
                for (TaskRecord scheduledTask : this.taskManager.getAllTasks())
                {
                    if (scheduledTask.isScheduled())
                    {
                        AppLog.log(LogLevel.Information,
                                "IdentifyTasksCommsRequest: adding held task "
                                        + scheduledTask.getTaskId());
                        tasksToProcess.add(scheduledTask.getTaskId());
                    }
                }

                if (this.userRequested)
                {
                    AppLog.log(LogLevel.Information,
                            "IdentifyTasksCommsRequest: is user requested");
                    // Both branches send the same ID list and user name and ask for JSON; only the
                    // service method differs.
                    this.tasks = tqs.getTaskUpdatesById(tasksToProcess,
                            userName, DataFormat.Json);
                }
                else
                {
                    AppLog.log(LogLevel.Information,
                            "IdentifyTasksCommsRequest: is not user requested");
                    this.tasks = tqs.getTaskUpdates(tasksToProcess, userName,
                            DataFormat.Json);
                }
            }
            catch (ServiceFaultException e)
            {
                // No fault code is checked here, so auth faults are non-recoverable too, unlike in
                // the messaging requests.
                this.fail(e, false);
            }
        }
    }
}
