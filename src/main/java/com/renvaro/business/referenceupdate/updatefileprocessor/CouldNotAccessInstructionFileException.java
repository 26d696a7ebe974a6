package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * An exception thrown if we couldn't access the instruction file for
 * some reason
 */
public class CouldNotAccessInstructionFileException extends InstructionException
{
    /**
     * DeployFromFile moves to AwaitingRestartState on this instead of FailedState.
     */
    public CouldNotAccessInstructionFileException()
    {
    }

    public CouldNotAccessInstructionFileException(String message)
    {
        super(message);
    }
}
