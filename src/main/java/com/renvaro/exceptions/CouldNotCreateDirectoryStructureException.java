/*
 * Checked exception with an optional message, so callers must declare or catch it.
 */
package com.renvaro.exceptions;

public class CouldNotCreateDirectoryStructureException extends Exception
{
	public CouldNotCreateDirectoryStructureException()
	{
        super();
	}
	
	public CouldNotCreateDirectoryStructureException(final String message)
	{
        super(message);
	}

}
