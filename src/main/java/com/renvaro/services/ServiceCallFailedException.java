/*
 * Checked exception wrapping the cause of a failed call, along with endpoint and SOAP action; its
 * message is the cause's message, or the cause's toString when that message is null or empty.
 */
package com.renvaro.services;

import com.renvaro.common.StringUtils;

public class ServiceCallFailedException extends Exception
{
	private String endpoint;
	private String soapAction;

	public ServiceCallFailedException(Throwable cause, String endpoint, String soapAction)
	{
		super(cause);
		this.endpoint = endpoint;
		this.soapAction = soapAction;
	}

	@Override
	public String getMessage()
	{
		final Throwable cause = getCause();
		return StringUtils.isNullOrEmpty(cause.getMessage()) ? cause.toString() : cause.getMessage();
	}
}
