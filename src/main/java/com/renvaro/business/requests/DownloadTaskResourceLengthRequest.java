/*
 * Asks the task queue service for the length of a named task resource and exposes it through
 * getLength(). execute() resolves the task queue URL, builds a client from the current user's name
 * and token, and stores the reported length. A service fault is recorded as a non-recoverable
 * failure.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.taskqueue.TaskQueueService;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTaskResourceLengthRequest extends CommsRequest
{
	private String resourceName;
	/**
	 * Defaults to 0, and a failed run leaves it unchanged. Check isSucceeded() before trusting it,
	 * since a failed first run also reads 0.
	 */
	private int length;

	public int getLength()
	{
		return this.length;
	}

	/**
	 * Instantiates a new download task resource length request.
	 *
	 * @param resourceName the resource name
	 */
	public DownloadTaskResourceLengthRequest(String resourceName)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_downloading_task_resource),
				CommsRequestType.Download,
				80);

		this.resourceName = resourceName;
	}

	@Override
	protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
	{
		String taskQueueUrl = ServiceLocator
				.Instance
				.requestService("Task Queue");

		AuthSession authSession = CredentialsManager
				.getInstance()
				.getCurrentCredentials();

		TaskQueueService tqs = new TaskQueueService(
				new URL(taskQueueUrl),
				Settings.Defaults.isKeepAliveHttps(),
				authSession.getName(),
				authSession.getAuthToken());
		try
		{
			this.length = tqs.getResourceLength(this.resourceName);
		}
		catch (ServiceFaultException e)
		{
			this.fail(e, false);
		}
	}
}
