package com.renvaro.business.forms.exceptions;

/**
 * Thrown if the form item is not of a new enough version for the method to be used
 */
public class InsufficientFormVersionException extends RuntimeException
{
    /**
     * Default constructor.
     */
    public InsufficientFormVersionException()
    {
        // Leaves the message null; the message constructor lets the unsupported property or method
        // be named.
        super();
    }

    /**
     * Informs a class user that the form is not of a supported version to
     * use the given property or method.
     * 
     * @param message
     *            The exception's message.
     */
    public InsufficientFormVersionException(String message)
    {
        super(message);
    }
}
