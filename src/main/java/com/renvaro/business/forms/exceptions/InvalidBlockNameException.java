package com.renvaro.business.forms.exceptions;

/**
 * Thrown if an inner block is not appropriate.
 */
public class InvalidBlockNameException extends RuntimeException
{
    /**
     * Default constructor.
     */
    public InvalidBlockNameException()
    {
        // Unchecked like the other form exceptions; with this constructor the message stays null.
        super();
    }

    /**
     * Raised whenever a specified name does not exist
     */
    public InvalidBlockNameException(String s)
    {
        super(s);
    }
}
