/*
 * Mutable holder for one parsed log line: AppLog.readEntries fills the entry id, timestamp and
 * message from tab-separated fields, all kept as raw strings.
 */
package com.renvaro.logging;

public class LogEntry
{
    private String entryId;
    private String message;
    /**
     * Holds the timestamp text exactly as read; it is never parsed into a date.
     */
    private String timestamp;

    public String getEntryId()
    {
        return this.entryId;
    }

    public void setEntryId(String entryId)
    {
        this.entryId = entryId;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }
}
