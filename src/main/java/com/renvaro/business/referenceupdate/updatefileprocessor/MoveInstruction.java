/*
 * Moves the source file to the target by renaming it. The target's parent directory is created
 * first, and an existing target is deleted before the rename. A missing source or a failed rename
 * throws InstructionFailedException, which the processor records as Failure.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.IOException;

public class MoveInstruction extends TargetedInstruction
{
    public MoveInstruction(String line, String sourceFileName, String targetFileName) throws InvalidInstructionException
    {
        super(line, sourceFileName, targetFileName);
    }

    @Override
    public String getCommandName()
    {
        return "move";
    }

    @Override
    public void execute() throws InstructionFailedException
    {
        File targetFile = getTargetFile();
        File sourceFile = getFile();
        // The directory is created before the source check, so a move that fails on a missing
        // source can still leave a new empty directory behind.
        ensureDirectory(targetFile.getParentFile());
        // The source was checked when the instruction was parsed, but an earlier instruction in
        // the same file may have removed it since, hence this second check.
        if (!sourceFile.exists())
        {
            String message = String.format(
                    AppContext.get().getString(R.string.business_instruction_could_not_source_file),
                    targetFile.getPath());
            throw new InstructionFailedException(message);
        }

        if (targetFile.exists())
        {
            try
            {
                AppLog.log(LogLevel.Information, "As part of move instruction for " + sourceFile.getName() +
                        ", deleting file " + targetFile.getCanonicalPath());
            }
            catch (IOException e)
            {
                AppLog.log(LogLevel.Information, "As part of move instruction for " + sourceFile.getName() + ", " +
                        "deleting file, couldn't determine path");
            }

            //noinspection ResultOfMethodCallIgnored
            targetFile.delete();
        }

        // renameTo signals failure only through its return value, which is turned into an
        // exception here.
        if (!sourceFile.renameTo(targetFile))
        {
            String message = String.format(
                    AppContext.get().getString(R.string.business_instruction_could_not_overwrite_file),
                    targetFile.getPath());
            throw new InstructionFailedException(message);
        }
    }
}
