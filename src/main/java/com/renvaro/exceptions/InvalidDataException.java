/*
 * Checked exception whose no-argument form supplies a default decoding-failure message.
 */
package com.renvaro.exceptions;

public class InvalidDataException extends Exception
{
	public InvalidDataException()
    {
        super("Found invalid data while decoding.");
    }

    public InvalidDataException(final String message)
    {
        super(message);
    }
}
