package com.renvaro.business.forms.exceptions;

/**
 * Thrown if the Form cannot be found.
 */
public class UnknownFormException extends Exception
{
	/**
	 * Basic constructor for an unknown form exception.
	 */
	public UnknownFormException()
	{
		// Unlike the other form exceptions this is checked, so callers must declare or catch it.
		super();
	}

	/**
	 * Builds an exception using the given message.
	 * 
	 * @param message The exception's message
	 */
	public UnknownFormException(String message)
	{
		super(message);
	}

	/**
	 * Builds an exception using the given message and cause.
	 * 
	 * @param message The exception's message
	 * @param cause The underlying cause of the exception
	 */
	public UnknownFormException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
