package com.renvaro.business.forms.exceptions;

/**
 * Thrown if the Form does not contain a valid definition.
 */
public class InvalidFormDefinitionException extends RuntimeException
{
    /**
     * Default constructor.
     */
    public InvalidFormDefinitionException()
    {
        // Unchecked, so callers need not declare it; with this constructor the message stays null.
        super();
    }

    /**
     * Creates an InvalidFormDefinitionException with the given message details
     *
     * @param s The messages details
     */
    public InvalidFormDefinitionException(String s)
    {
        super(s);
    }
}
