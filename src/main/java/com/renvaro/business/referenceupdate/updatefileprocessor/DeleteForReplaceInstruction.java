/*
 * Removes the source file before a replacement arrives. A file that is already absent counts as
 * success. A delete that fails throws InstructionFailedException, which the processor records as
 * Failure, unlike the non-critical failure raised by the plain delete instruction.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

import java.io.File;

/**
 * Deletes a file that is going to be replaced; a failed delete is a critical
 * instruction failure.
 */
public class DeleteForReplaceInstruction extends Instruction
{
    public DeleteForReplaceInstruction(String line, String sourceFileName) throws InvalidInstructionException
    {
        super(line, sourceFileName);
    }

    @Override
    public String getCommandName()
    {
        return "deleteforreplace";
    }

    @Override
    public void execute() throws InstructionFailedException
    {
        File file = getFile();

        // When no file is present, nothing is thrown and the instruction is recorded as Succeeded.
        if (file.exists())
        {
            if (!file.delete())
            {
                String message = String.format(
                        AppContext.get().getString(R.string.business_instruction_could_not_delete_file),
                        file.getPath());
                throw new InstructionFailedException(message);
            }
        }
    }
}
