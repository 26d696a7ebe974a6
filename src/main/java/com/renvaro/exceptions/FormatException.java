/*
 * Unchecked, because it extends Error, so catch (Exception) blocks do not catch it.
 */
package com.renvaro.exceptions;

public class FormatException extends Error
{
	public FormatException()
	{
		super();
	}
	
	public FormatException(final String message)
	{
		super(message);
	}
}
