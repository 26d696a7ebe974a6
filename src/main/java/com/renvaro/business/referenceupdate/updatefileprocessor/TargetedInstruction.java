/*
 * Adds a target file to an instruction. The constructor requires a non-empty target name and an
 * existing source file. A copy or move whose source is absent therefore fails during parsing,
 * which aborts the whole run, rather than failing later during execution.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.common.StringUtils;
import com.renvaro.business.R;

import java.io.File;

/**
 * An instruction that targets a file
 */
public abstract class TargetedInstruction extends Instruction
{
    private File targetFile;

    public File getTargetFile()
    {
        return targetFile;
    }

    protected TargetedInstruction(String line, String sourceFileName, String targetFileName) throws InvalidInstructionException
    {
        super(line, sourceFileName);

        if (StringUtils.isNullOrEmpty(targetFileName))
            throwInvalidInstruction(R.string.business_missing_target_file, line);

        targetFile = new File(targetFileName);

        // Existence is checked when the instruction is built, which happens before any instruction
        // in the file has executed.
        if (!getFile().exists())
            throwInvalidInstruction(R.string.business_missing_source_file, line);
    }
}
