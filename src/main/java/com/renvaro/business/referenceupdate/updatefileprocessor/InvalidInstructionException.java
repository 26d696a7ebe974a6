package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * An exception thrown when the instruction is invalid (eg malformed)
 */
public class InvalidInstructionException extends InstructionException
{
    /**
     * Raised while parsing. It aborts the whole file before any instruction runs.
     */
    public InvalidInstructionException()
    {
    }

    public InvalidInstructionException(String message)
    {
        super(message);
    }
}
