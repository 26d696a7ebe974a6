/*
 * Plain record that executeInstructions fills for each instruction: the source file's name, the
 * command, an outcome status and an optional message. The status is the field that DeployFromFile
 * and the success-marker check read.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class InstructionResult
{
    /**
     * Holds only the final path component, so instructions acting on equally named files in
     * different directories are not told apart here.
     */
    private String fileName;
    private String command;
    private ResultStatus status;
    private String message;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String value)
    {
        this.fileName = value;
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String value)
    {
        this.command = value;
    }

    public ResultStatus getStatus()
    {
        return status;
    }

    public void setStatus(ResultStatus value)
    {
        this.status = value;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }


}
