/*
 * Root of the instruction exception hierarchy. The cause constructor passes on the cause's own
 * message text.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Base exception for all instruction processing exceptions
 */
public class InstructionException extends Exception
{
    public InstructionException()
    {
    }

    public InstructionException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public InstructionException(String message)
    {
        super(message);
    }
}
