package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskQueueService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * Downloads a task from the web services.
 */
public class DownloadTaskRequest extends CommsRequest
{
	/**
	 * Stays null when the service reports the task as unknown. hasTask tells the two outcomes
	 * apart.
	 */
	private TaskData task;
	private UUID taskId;

	/**
	 * Gets the task instance.
	 * 
	 * @return the task, or null if not found
	 */
	public TaskData getTask()
	{
		return this.task;
	}

	/**
	 * Checks whether the task was found.
	 * 
	 * @return true if task exists.
	 */
	public boolean hasTask()
	{
		return this.task != null;
	}

	/**
	 * Instantiates a new download task request.
	 *
	 * @param taskId the task id of the task to download
	 */
	public DownloadTaskRequest(UUID taskId)
	{
		// Download type at priority 70.
		super(AppContext
				.getInstance()
				.getString(R.string.business_downloading_task), CommsRequestType.Download, 70);

		this.taskId = taskId;
	}

	@Override
	protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
	{
		URL taskQueueUrl = new URL(ServiceLocator
				.Instance
				.requestService("Task Queue"));

		AuthSession authSession = CredentialsManager
				.getInstance()
				.getCurrentCredentials();

		String userName = authSession.getName();

		TaskQueueService tqs = new TaskQueueService(
				taskQueueUrl,
				Settings.Defaults.isKeepAliveHttps(),
				userName,
				authSession.getAuthToken());

		try
		{
			// The task is requested in JSON format, and only its TaskData is kept.
			this.task = tqs.getTaskInfo(this.taskId, DataFormat.Json).getTaskData();
		}
		catch (ServiceFaultException e)
		{
			// Error 58000 is returned when the task can't be found
			if (e.getFault().getCode() == 58000)
			{
				// An unknown task is not treated as a failure. run completes the request as
				// succeeded with task null, so callers must check hasTask and not only
				// isSucceeded.
				AppLog.log(LogLevel.Information, String.format("Unable to download unknown task %1$s", this.taskId));
			}
			else
			{
				// Any other fault is recoverable only when its code counts as an auth error.
				boolean isAuthError = CommsScheduler.isAuthError(e.getFault().getCode());
				this.fail(e, isAuthError);
			}
		}
	}
}
