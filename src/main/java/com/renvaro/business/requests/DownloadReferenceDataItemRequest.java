/*
 * Downloads a whole reference data file by key and exposes the bytes through getDownloadedData().
 * execute() resolves the reference data service URL, authenticates with the current user's name
 * and token, and calls fetchFile. A service fault is recorded as a non-recoverable failure instead
 * of being thrown.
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
import com.renvaro.services.referencedata.ReferenceDataService;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadReferenceDataItemRequest extends CommsRequest
{
	private String referenceKey;
	private byte[] data;

	/**
	 * Returns null until execute() has stored a result. The stored array itself is returned.
	 */
	public byte[] getDownloadedData()
	{
		return this.data;
	}

	public DownloadReferenceDataItemRequest(String referenceKey)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_downloading_reference_data_item), CommsRequestType.Download, 40);

		this.referenceKey = referenceKey;
	}

	@Override
	protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
	{
		String referenceDataServiceUrl = ServiceLocator
				.Instance
				.requestService("Reference Data");

		AuthSession authSession = CredentialsManager
				.getInstance()
				.getCurrentCredentials();
		ReferenceDataService rds = new ReferenceDataService(
				new URL(referenceDataServiceUrl),
				Settings.Defaults.isKeepAliveHttps(),
				authSession.getName(),
				authSession.getAuthToken());

		try
		{
			this.data = rds.fetchFile(this.referenceKey);
		}
		catch (ServiceFaultException e)
		{
			// With recoverable false, isRetrying() reports false for this failure.
			this.fail(e, false);
		}
	}
}
