package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * An exception thrown when an instruction explicitly communicates a failure
 * to us.
 */
public class InstructionFailedException extends InstructionException
{
    /**
     * Marks the instruction result as Failure and keeps its line for the next run.
     */
    public InstructionFailedException()
    {
    }

    public InstructionFailedException(String message)
    {
        super(message);
    }
}
