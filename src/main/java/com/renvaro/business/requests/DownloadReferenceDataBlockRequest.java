/*
 * Fetches one byte range of a reference data file, identified by a key, from the reference data
 * service. The caller sets the range with setOffset and setLength before run(). execute() then
 * builds a client from the current credentials and stores the returned bytes for getData().
 * Service faults are recorded as non-recoverable failures.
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

public class DownloadReferenceDataBlockRequest extends CommsRequest
{
	private String referenceKey;
	/**
	 * Both range fields are 0 until set, because the constructor does not take them.
	 */
	private int offset;
	private int length;
	/**
	 * Null until a fetch succeeds. After a fault it keeps whatever an earlier successful run
	 * stored, because fail() does not clear it.
	 */
	private byte[] data;

	public DownloadReferenceDataBlockRequest(String referenceKey)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_downloading_reference_data_item_block), CommsRequestType.Download, 40);

		this.referenceKey = referenceKey;
	}

	/**
	 * Gets the offset.
	 *
	 * @return the offset
	 */
	public int getOffset()
	{
		return this.offset;
	}

	/**
	 * Sets the offset.
	 *
	 * @param offset the new offset
	 */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public byte[] getData()
	{
		return this.data;
	}

	/**
	 * Gets the length.
	 *
	 * @return the length
	 */
	public int getLength()
	{
		return this.length;
	}

	/**
	 * Sets the length.
	 *
	 * @param length the new length
	 */
	public void setLength(int length)
	{
		this.length = length;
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
			// The getters are read at execute time, so range changes made between construction and
			// run() take effect. For example, offset 4096 and length 1024 ask for the 1024 bytes
			// starting at 4096.
			this.data = rds.fetchFileRange(this.referenceKey, this.getOffset(), this.getLength());
		}
		catch (ServiceFaultException e)
		{
			// Passing false marks the failure non-recoverable, so isRetrying() stays false
			// whatever the fault code.
			this.fail(e, false);
		}
	}
}
