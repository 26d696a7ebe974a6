/*
 * Turns one tab-separated line of an instruction file into a concrete instruction. It also holds
 * the shared state: the original line text and the source file. The original text comes back from
 * toString, which the instruction file processor writes back into the instruction file, with a
 * "--" prefix once executed. parse picks the subclass from the first token, case-insensitively.
 * Every validation failure becomes an InvalidInstructionException whose message combines the line
 * and a reason.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import android.content.Context;

import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

import java.io.File;

/**
 * Base class for instructions, which may or may not actually do anything useful
 * on the file system.
 */
public abstract class Instruction
{
    private final String text;
    private File file;

    protected Instruction(String line, String fileName) throws InvalidInstructionException
    {
        text = line;
        // throwInvalidInstruction always throws, so the File below is never built from a null or
        // empty name.
        if (StringUtils.isNullOrEmpty(fileName))
            throwInvalidInstruction(R.string.business_missing_source_file, line);
        file = new File(fileName);
    }

    public File getFile()
    {
        return file;
    }

    public abstract String getCommandName();

    public abstract void execute() throws InstructionFailedException, NonCriticalInstructionFailureException;

    /**
     * Example: "Copy\ta.txt\tout/a.txt" splits into three tokens, and "copy" selects
     * CopyInstruction with source a.txt and target out/a.txt. String.split drops trailing empty
     * strings, so "delete\ta.txt\t" yields two tokens.
     */
    static Instruction parse(String line) throws InvalidInstructionException
    {
        if (StringUtils.isNullOrEmpty(line))
            throw new InvalidInstructionException(AppContext.get().getString(R.string.business_missing_instruction));

        Instruction instruction = null;
        final String delimiter = "\t";

        String[] tokens = line.split(delimiter);
        // Only two or three fields are accepted. Copy and move need all three, and the delete
        // forms need at least two.
        if (tokens.length < 2 || tokens.length > 3)
            throwInvalidInstruction(R.string.business_wrong_number_of_arguments, line);

        // Lowercasing makes the command name case-insensitive, so "MOVE" and "move" are treated
        // alike.
        String command = tokens[0].toLowerCase();
        if (StringUtils.isNullOrEmpty(command))
            throwInvalidInstruction(R.string.business_missing_command, line);

        if (command.equals("copy"))
        {
            if (tokens.length != 3)
                throwInvalidInstruction(R.string.business_missing_target_file, line);

            instruction = new CopyInstruction(line, tokens[1], tokens[2]);
        }
        else if (command.equals("move"))
        {
            if (tokens.length != 3)
                throwInvalidInstruction(R.string.business_missing_target_file, line);

            instruction = new MoveInstruction(line, tokens[1], tokens[2]);
        }
        else if (command.equals("deleteforreplace"))
        {
            // Any third token is ignored for both delete forms.
            instruction = new DeleteForReplaceInstruction(line, tokens[1]);
        }
        else if (command.equals("delete"))
        {
            instruction = new DeleteInstruction(line, tokens[1]);
        }
        else
        {
            throwInvalidInstruction(R.string.business_invalid_instruction_type, line);
        }

        // Every path that leaves instruction null throws first, so a returned value is never null.
        return instruction;
    }

    @Override
    public String toString()
    {
        return text;
    }

    protected static void throwInvalidInstruction(int id, String line) throws InvalidInstructionException
    {
        Context context = AppContext.get();
        String reason = context.getString(id);
        String message = context.getString(R.string.business_invalid_instruction);
        // The invalid-instruction template receives the offending line as its first argument and
        // the reason as its second.
        throw new InvalidInstructionException(String.format(message, line, reason));
    }

    /**
     * Check and create a directory if it doesn't exist.
     *
     * @param dir The directory to check.
     */
    protected static void ensureDirectory(File dir)
    {
        // The boolean from mkdir is not checked. If a higher directory is also missing, nothing is
        // created and the later copy or rename fails instead.
        if (!dir.exists())
            dir.mkdir();
    }
}
