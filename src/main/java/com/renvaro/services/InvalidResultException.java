/*
 * Checked exception with a fixed message saying a service result had an unexpected type, with an
 * optional underlying cause.
 */
package com.renvaro.services;

public class InvalidResultException extends Exception
{
	public InvalidResultException()
	{
		super("The result of the service call was not of the expected type. Did you forget to add a mapping to the WcfSoapEnvelope?");
	}

	public InvalidResultException(Throwable cause)
	{
		super("The result of the service call was not of the expected type. Did you forget to add a mapping to the WcfSoapEnvelope?", cause);
	}
}
