/*
 * Downloads a range of a task resource's bytes from the task queue service. The resource ID,
 * offset and length are fixed at construction. execute() resolves the task queue URL, builds a
 * client from the current credentials and stores the returned bytes for getData(). A service fault
 * becomes a non-recoverable failure, while other exceptions leave run() before complete().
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

public class DownloadTaskResourceDataRequest extends CommsRequest
{
	private String resourceId;
	private int offset;
	private int length;
	private byte[] data;

	/**
	 * Null until a fetch succeeds.
	 */
	public byte[] getData()
	{
		return this.data;
	}

	/**
	 * Instantiates a new download task resource data request.
	 *
	 * @param resourceId the resource id
	 * @param offset the offset
	 * @param length the length
	 */
	public DownloadTaskResourceDataRequest(String resourceId, int offset, int length)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_downloading_task_resource), CommsRequestType.Download, 80);
		this.resourceId = resourceId;
		this.offset = offset;
		// The range has no setters, so reading a resource in pieces takes one request per range.
		// For example, offsets 0 and 8192, each with length 8192, cover the first 16384 bytes.
		this.length = length;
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
			this.data = tqs.getResourceData(this.resourceId, this.offset, this.length);
		}
		catch (ServiceFaultException e)
		{
			// recoverable false keeps isRetrying() false for this failure.
			this.fail(e, false);
		}
	}
}
