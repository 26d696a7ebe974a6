package com.renvaro.business.forms.exceptions;

/**
 * Thrown if the Task does not contain a valid definition.
 */
public class InvalidTaskXmlException extends RuntimeException
{
    /**
     * Default constructor.
     */
    public InvalidTaskXmlException()
    {
        // Unchecked, so callers need not declare it; with this constructor the message stays null.
        super();
    }

    /**
     * Creates an InvalidTaskXmlException with the given message details
     *
     * @param s The messages details
     */
    public InvalidTaskXmlException(String s)
    {
        super(s);
    }
}
