/*
 * Checked exception that carries an optional message and an underlying cause; the no-argument form
 * has neither.
 */
package com.renvaro.exceptions;

public class ServiceUnavailableException extends Exception
{
	public ServiceUnavailableException()
	{
        super();
	}
	
	public ServiceUnavailableException(final String message, final Throwable cause)
	{
        super(message, cause);
	}
}
