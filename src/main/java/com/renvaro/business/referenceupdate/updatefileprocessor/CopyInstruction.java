/*
 * Copies an instruction's source file to its target. The target's parent directory is created
 * first. An IOException from the copy becomes an InstructionFailedException naming the target
 * path, which the instruction file processor records as a Failure.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.common.FileUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

import java.io.IOException;

public class CopyInstruction extends TargetedInstruction
{
    public CopyInstruction(String line, String sourceFileName, String targetFileName) throws InvalidInstructionException
    {
        super(line, sourceFileName, targetFileName);
    }

    @Override
    public String getCommandName()
    {
        return "copy";
    }

    @Override
    public void execute() throws InstructionFailedException
    {
        // ensureDirectory uses mkdir, so only the last missing directory level is created.
        ensureDirectory(getTargetFile().getParentFile());

        try
        {
            FileUtils.copy(getFile(), getTargetFile());
        }
        catch (IOException e)
        {
            String message = String.format(
                    AppContext.get().getString(R.string.business_instruction_could_not_overwrite_file),
                    getTargetFile().getPath());
            throw new InstructionFailedException(message);
        }
    }
}
