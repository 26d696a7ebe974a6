/*
 * Uploads a file's bytes as an attachment to an existing log entry through the logging service.
 * Unlike the other requests, it builds its client without user credentials. A fault with code
 * 52000 is handled by deleting the local file, after which the request completes as successful.
 * Other faults are recorded as non-recoverable.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.settings.Settings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultDetail;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LoggingService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadLogRequest extends CommsRequest
{
	/**
	 * Parsed with UUID.fromString only in execute(). A badly formed ID throws
	 * IllegalArgumentException out of run() instead of failing at construction.
	 */
	private String logId;
	private String filePath;
	private byte[] data;

	/**
	 * Instantiates a new upload log request.
	 *
	 * @param logId the ID of the parent log entry
	 * @param filePath the file path
	 * @param data the data to upload
	 */
	public UploadLogRequest(String logId, String filePath, byte[] data)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.uploading_log_attachment), CommsRequestType.Upload, 50);
		this.logId = logId;
		this.filePath = filePath;
		this.data = data;
	}

	@Override
	protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
	{
		String loggingServiceUrl = ServiceLocator
				.Instance
				.requestService("Logging");

		LoggingService ls = new LoggingService(
				new URL(loggingServiceUrl),
				Settings.Defaults.isKeepAliveHttps());

		try
		{
			ls.addLogEntryAttachment(UUID.fromString(logId), filePath, data);
		}
		catch (ServiceFaultException e)
		{
			ServiceFaultDetail faultDetail = e.getFault();
			// A null fault detail skips the code check and goes to fail().
			if (faultDetail != null && faultDetail.getCode() == 52000)
			{
				File logFile = new File(filePath);

				if (logFile.exists())
				{
					// No fail() call is made on this path, so run() marks the request complete
					// even when the file was already gone.
					logFile.delete();
				}
			}
			else
			{
				this.fail(e, false);
			}
		}
	}

}
