/*
 * Deletes the source file if it exists and logs its canonical path first, or a fallback message
 * when that path cannot be resolved. A failed delete raises
 * NonCriticalInstructionFailureException. The processor then records NonCriticalFailure and writes
 * the line back unmarked, so the delete is retried on a later run. This does not send deployment
 * to AwaitingRestartState, but it does prevent the success marker from being written.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.IOException;

/**
 * The standard file delete instruction
 */
public class DeleteInstruction extends Instruction
{
    public DeleteInstruction(String line, String sourceFileName) throws InvalidInstructionException
    {
        super(line, sourceFileName);
    }

    @Override
    public String getCommandName()
    {
        return "delete";
    }

    @Override
    public void execute() throws NonCriticalInstructionFailureException
    {
        File file = getFile();

        if (file.exists())
        {
            try
            {
                AppLog.log(LogLevel.Information, "Deleting file " + file.getCanonicalPath());
            }
            catch (IOException e)
            {
                // getCanonicalPath can throw IOException, so the log entry falls back to a message
                // without the path.
                AppLog.log(LogLevel.Information, "Deleting file, couldn't determine path");
            }

            // A failed delete is reported as non-critical
            if (!file.delete())
                throw new NonCriticalInstructionFailureException();
        }
    }
}
