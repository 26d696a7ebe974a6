/*
 * Checked exception with an optional message and no added state.
 */
package com.renvaro.services;

public class SecurityTokenExpiredException extends Exception
{
	public SecurityTokenExpiredException()
	{
		super();
	}

	public SecurityTokenExpiredException(String message)
	{
		super(message);
	}
}
