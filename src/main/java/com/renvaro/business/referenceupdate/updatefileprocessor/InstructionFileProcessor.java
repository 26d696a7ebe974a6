/*
 * Deploys updates in two phases. First it reads and parses every non-blank instruction line, so
 * one invalid line aborts the run before the file is touched. Then it truncates the file, writes
 * back lines already marked done with "--", and executes the rest in order. Each line is written
 * back as it finishes: prefixed with "--" on success, unchanged otherwise, so a later run retries
 * it. DeploySuccessful.txt is created in the same directory only when every result is Succeeded.
 * Progress is written to RefUpdateLog.txt in that same directory.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.common.FileUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.logging.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Processes an instruction file to deploy updates
 */
public final class InstructionFileProcessor
{
    /**
     * Processes the named instruction file.
     *
     * @param sourceFile The instruction file to use.
     * @throws InstructionException Thrown when the instruction file contains any invalid instructions.
     * @throws IOException Thrown when instruction file is not found.
     */
    public List<InstructionResult> parseInstructions(File sourceFile) throws InstructionException, IOException
    {
        // The instruction file must have a parent path, since the log, the marker and the
        // existence check all depend on it.
        File refDataDir = sourceFile.getParentFile();

        if (!refDataDir.exists())
        {
            String errorMessage =
                    String.format(
                            AppContext.get().getString(R.string.business_instructions_file_directory_does_not_exist),
                            refDataDir);
            throw new FileNotFoundException(errorMessage);
        }

        DeploymentLog log = null;

        try
        {
            // DeploymentLog swallows its own errors, so log is set here even when the log file
            // cannot be opened, and the finally block can close it.
            log = new DeploymentLog(new File(refDataDir, "RefUpdateLog.txt"));
            log.log(String.format(AppContext.get().getString(R.string.business_starting_instructions), sourceFile));

            // Checked only after the log is open, so a missing instruction file is recorded in the
            // deployment log.
            if (!sourceFile.exists())
            {
                String errorMessage =
                        String.format(
                                AppContext.get().getString(R.string.business_instructions_file_does_not_exist),
                                sourceFile);
                log.log(errorMessage);
                throw new FileNotFoundException(errorMessage);
            }

            // Execute all updates
            List<InstructionResult> results = processInstructions(sourceFile, log);

            // Mark reference data as up to date only when all instructions have succeeded
            boolean allInstructionsSucceeded = true;
            // NonCriticalFailure also blocks the marker. For example, Succeeded followed by
            // NonCriticalFailure leaves the flag false. An empty result list, from a file holding
            // only blank or "--" lines, leaves it true and writes the marker.
            for (InstructionResult result : results)
            {
                if (result.getStatus() != ResultStatus.Succeeded)
                {
                    allInstructionsSucceeded = false;
                    break;
                }
            }

            if (allInstructionsSucceeded)
                writeSuccessMarker(refDataDir, log);

            return results;
        }
        finally
        {
            // Closes the log on both the return path and every thrown exception.
            log.close();
        }
    }

    private void writeSuccessMarker(File refDataDir, DeploymentLog log) throws IOException
    {
        // The marker carries no content. Its presence in the reference data directory is the only
        // signal.
        File marker = new File(refDataDir, "DeploySuccessful.txt");
        log.log(AppContext.get().getString(R.string.business_writing_success_marker_file) + marker);

        // Create an empty marker file in the reference data directory
        FileUtils.writeText(marker, "");

        log.log(AppContext.get().getString(R.string.business_successfully_deployed_updates));
    }

    /**
     * Collects every parsed instruction and every completed line before any file is written, so a
     * parse failure leaves the instruction file exactly as it was.
     */
    private List<InstructionResult> processInstructions(File sourceFile, DeploymentLog log) throws InstructionException,
            IOException
    {
        FileReader reader = null;
        BufferedReader buffered = null;
        List<Instruction> instructions = new ArrayList<Instruction>();
        List<String> completed = new ArrayList<String>();
        FileWriter writer = null;

        try
        {
            reader = openInstructionReader(sourceFile, log);

            buffered = new BufferedReader(reader);

            while (true)
            {
                String line = buffered.readLine();

                if (line == null)
                    break;

                // Blank lines go into neither list, so they disappear when the file is rewritten.
                if (line.trim().length() == 0)
                    continue;

                log.log(AppContext.get().getString(R.string.business_read_instruction) + line);

                // A "--" line is kept verbatim for the rewrite and is never parsed or executed
                // again.
                if (line.startsWith("--"))
                {
                    log.log(AppContext.get().getString(R.string.business_instruction_already_done));
                    completed.add(line);
                    continue;
                }

                Instruction instruction;
                log.log(AppContext.get().getString(R.string.business_creating_instruction));

                try
                {
                    instruction = Instruction.parse(line);
                }
                catch (InstructionException e)
                {
                    log.log(e.getMessage());
                    throw e;
                }
                catch (Throwable e)
                {
                    log.log(e.getMessage());
                    throw new InstructionException(e);
                }

                log.log(AppContext.get().getString(R.string.business_created_instruction) + instruction.toString());

                instructions.add(instruction);
            }
        }
        finally
        {
            if (buffered != null)
                buffered.close();

            if (reader != null)
                reader.close();
        }

        // Rewrite the instructions file, starting with the previously completed instructions
        try
        {
            // Opening without append truncates the file. From here on, a pending line reappears in
            // the file only after executeInstructions has run it.
            writer = new FileWriter(sourceFile);
            log.log(String.format(AppContext.get().getString(R.string.business_writing_completed_instructions), completed.size()));

            for (String previouslyCompletedInstruction : completed)
            {
                writer.write(String.format("%s\n", previouslyCompletedInstruction));
            }

            // Returning inside the try lets the finally close the writer after every instruction
            // has been processed.
            return executeInstructions(instructions, writer, log);
        }
        finally
        {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * A FileNotFoundException here becomes CouldNotAccessInstructionFileException, which
     * DeployFromFile answers with AwaitingRestartState.
     */
    private FileReader openInstructionReader(File sourceFile, DeploymentLog log) throws CouldNotAccessInstructionFileException
    {
        FileReader reader;
        try
        {
            log.log(AppContext.get().getString(R.string.business_opening_instruction_file));
            reader = new FileReader(sourceFile);
        }
        catch (FileNotFoundException e)
        {
            String errorMessage =
                    String.format(AppContext.get().getString(R.string.business_instructions_file_access), e.getMessage());
            log.log(errorMessage);
            throw new CouldNotAccessInstructionFileException(errorMessage);
        }
        return reader;
    }

    /**
     * Runs every instruction even after failures and records one result each. Example: if
     * "delete\ta.txt" succeeds it is written as "--delete\ta.txt"; if it fails it is written as
     * "delete\ta.txt". An IOException from writing the file escapes and stops the loop.
     */
    private List<InstructionResult> executeInstructions(Collection<Instruction> instructions, FileWriter writer, DeploymentLog log)
            throws IOException
    {
        log.log(String.format(AppContext.get().getString(R.string.business_processing_instructions), instructions.size()));
        List<InstructionResult> results = new ArrayList<InstructionResult>();

        for (Instruction instruction : instructions)
        {
            InstructionResult result;
            try
            {
                log.log(AppContext.get().getString(R.string.business_executing_instruction, instruction.toString()));

                instruction.execute();
                result = createResult(instruction, ResultStatus.Succeeded);
            }
            catch (NonCriticalInstructionFailureException e)
            {
                log.log(String.format(AppContext.get().getString(R.string.business_non_critical_instruction_failed, instruction.toString())));
                writer.write(instruction.toString() + "\n");

                result = createResult(instruction, ResultStatus.NonCriticalFailure);
                result.setMessage(e.getMessage());
            }
            catch (InstructionFailedException e)
            {
                log.log(e.getMessage());
                logFailure(writer, log, instruction);

                result = createResult(instruction, ResultStatus.Failure);
                result.setMessage(e.getMessage());
            }
            catch (Throwable e)
            {
                log.log(String.format(AppContext.get().getString(R.string.business_instruction_failed_exception_message),
                        instruction.toString(), e.getMessage()));

                result = createResult(instruction, ResultStatus.Failure);
                result.setMessage(e.getMessage());
                logFailure(writer, log, instruction);
            }

            results.add(result);

            // Only successful instructions get the "--" prefix that makes later runs skip them.
            if (result.getStatus() == ResultStatus.Succeeded)
            {
                writer.write("--" + instruction.toString() + "\n");
                log.log(String.format(AppContext.get().getString(R.string.business_log_instruction_message), instruction));
            }
        }

        return results;
    }

    /**
     * The recorded file name is the final path component of the source only. The message stays
     * unset unless a failure handler adds one.
     */
    private InstructionResult createResult(Instruction instruction, ResultStatus status)
    {
        InstructionResult result = new InstructionResult();
        result.setFileName(instruction.getFile().getName());
        result.setCommand(instruction.getCommandName());
        result.setStatus(status);

        return result;
    }

    private static void logFailure(FileWriter writer, DeploymentLog log, Instruction instruction) throws IOException
    {
        log.log(String.format(AppContext.get().getString(R.string.business_instruction_execution_failed),
                instruction.toString()));
        writer.write(instruction.toString() + "\n");
    }

    /**
     * This is a plain substring test of the launch widget directory path against every line,
     * including completed "--" lines. Any exception is logged and the result is false.
     */
    public boolean containsLaunchWidget(File instructionFile)
    {
        try
        {
            String launchWidgetPath = ResourceFileManager.getLaunchWidgetDirectory().getPath();
            for (String line : FileUtils.readLines(instructionFile))
            {
                if (line.contains(launchWidgetPath))
                    return true;
            }
            return false;
        }
        catch (Exception e)
        {
            AppLog.log(LogLevel.Error, e, "Error processing instructionsContainLaunchWidget()");
        }

        return false;
    }
}
