package com.renvaro.business.forms.exceptions;

/**
 * Unchecked exception for a form item that fails validation; the message is the only detail.
 */
public class FormItemValidationException extends RuntimeException
{
    /**
     * Creates a FormItemValidationException
     * @param message The exception's message
     */
    public FormItemValidationException(String message)
    {
        super(message);
    }
}
