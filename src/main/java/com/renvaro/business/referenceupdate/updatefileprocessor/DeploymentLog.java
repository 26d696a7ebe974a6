/*
 * Appends timestamped lines to a deployment log file. Every error while opening, writing or
 * closing is swallowed, so the update proceeds even without a usable log. If opening fails, writer
 * stays null and each later log call does nothing. close writes a closing entry and can be called
 * more than once.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

import org.joda.time.DateTime;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs the deployment of updates to the device
 */
class DeploymentLog implements Closeable
{
    /**
     * Null when the constructor failed, which turns log into a no-op.
     */
    private FileWriter writer;
    private boolean closed = false;

    public DeploymentLog(File logFile)
    {
        try
        {
            if (!logFile.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                logFile.createNewFile();
            }

            // Opened in append mode, so entries from earlier runs are kept and each new run adds
            // below them.
            writer = new FileWriter(logFile, true);

            String msg = AppContext.get().getString(R.string.business_opened_log_file);
            log(msg);
        }
        catch (Throwable e)
        {
            // Logging should not cause update to fail
        }
    }

    public void log(String text)
    {
        try
        {
            if (writer != null)
            {
                // Pattern is year-month-day then 24-hour hours, minutes and seconds.
                String date = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");

                // Each entry is the timestamp, a " : " separator and the text, ending in a
                // newline.
                String line = String.format("%1$s : %2$s\n", date, text);
                writer.write(line);
                // Flushing after every entry keeps each line on disk even if close is never
                // reached.
                writer.flush();
            }
        }
        catch (Throwable e)
        {
            // Logging should not cause update to fail
        }
    }

    @Override
    public void close()
    {
        // A second call finds closed already true and does nothing.
        if (!closed)
        {
            if (writer != null)
            {
                try
                {
                    String msg = AppContext.get().getString(R.string.business_closed_log_file);
                    log(msg);
                    writer.close();
                }
                catch (IOException e)
                {
                    // Closing the writer shouldn't affect processing
                }
            }
            // Set even when writer was null or close threw, so close is never retried.
            closed = true;
        }
    }
}
