package com.renvaro.business.forms.exceptions;

/**
 * An exception thrown if the type of a form item doesn't match what's expected.
 */
public class FormItemTypeMismatchException extends RuntimeException
{
    /**
     * Default constructor.
     */
    public FormItemTypeMismatchException()
    {
        // Unchecked, so callers need not catch it; with this constructor the message stays null.
        super();
    }

    /**
     * Creates an FormItemTypeMismatchException with the givin message details
     * @param s The messages details
     */
    public FormItemTypeMismatchException(String s)
    {
        super(s);
    }
}
