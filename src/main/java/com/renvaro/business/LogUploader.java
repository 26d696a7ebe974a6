package com.renvaro.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.UploadLog;
import com.renvaro.business.requests.UploadLogRequest;
import com.renvaro.common.CompressedTextCodec;
import com.renvaro.common.FileUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.LogEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class LogUploader
{
    public static void uploadLogs() throws UploadLogFailedException
    {
        File logArchiveDirectory;
        logArchiveDirectory = AppLog.getArchiveDirectory();
        uploadLogDirectory(logArchiveDirectory);
    }

    public static void emailLogs(Context context, String[] toEmailAddresses, String subject, String body)
    {
        try
        {
            File[] files = collectLogFilesForEmail();
            if (files != null && files.length != 0)
            {
                sendEmailIntent(context, toEmailAddresses, subject, body, files);
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.error_emailing_logs_no_files), Toast.LENGTH_LONG).show();
            }
        }
        catch (IOException e)
        {
            Toast.makeText(context, context.getString(R.string.error_emailing_logs, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    private static void uploadLogDirectory(File directory) throws UploadLogFailedException
    {
        if (directory.isDirectory() && directory.exists())
        {
            uploadLogFiles(directory);
            uploadAttachments(directory);
        }
    }

    private static void uploadLogFiles(File logArchiveDirectory) throws UploadLogFailedException
    {
        File[] files = logArchiveDirectory.listFiles();
        // newest files first
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File file, File otherFile)
            {
                return Long.valueOf(otherFile.lastModified()).compareTo(Long.valueOf(file.lastModified()));
            }
        });

        for (File file : files)
        {
            Log.i("1stTouch.LogUploader", String.format("Uploading log file '%s'", file.getPath()));
            uploadLogFile(file);

            Log.i("1stTouch.LogUploader", String.format("Deleting log file '%s'", file.getPath()));
            file.delete();
        }
    }

    private static void uploadLogFile(File file) throws UploadLogFailedException
    {
        byte[] logData = readLogBytes(file);
        UploadLog request = null;
        try
        {
            request = new UploadLog(ServiceLocator.Instance.getServiceName(), AppLog.getLogName(), logData);
            CommsScheduler.Instance.sendWithRetries(request, 3);
            if (!request.isSucceeded())
            {
                Throwable innerException = request.getException();
                String innerMessage = innerException == null ? "No exception" : innerException.getMessage();
                String message = AppContext.getContext().getString(R.string.error_uploading_log, innerMessage);
                throw new UploadLogFailedException(message, request.getException());
            }
        }
        finally
        {
            if (request != null)
            {
                request.close();
            }
        }
    }

    private static byte[] readLogBytes(File file) throws UploadLogFailedException
    {
        try
        {
            return CompressedTextCodec.compressFile(file).toByteArray();
        }
        catch (IOException e)
        {
            String message;
            message = AppContext.getContext().getString(R.string.error_getting_log_data, e.getMessage());
            throw new UploadLogFailedException(message, e);
        }
    }

    private static void uploadAttachments(File logArchiveDirectory) throws UploadLogFailedException
    {
        try
        {
            File index = new File(logArchiveDirectory, "attachments.txt");
            List<LogEntry> attachments = AppLog.readEntries(index);
            for (LogEntry attachment : attachments)
            {
                uploadAttachment(attachment.getEntryId(), attachment.getTimestamp(), attachment.getMessage());
            }
        }
        catch (IOException e)
        {
            String message;
            message = AppContext.getContext().getString(R.string.error_uploading_log_attachments, e.getMessage());
            throw new UploadLogFailedException(message, e);
        }
    }

    private static void uploadAttachment(String logId, String path, String fileName) throws IOException
    {
        byte[] data = FileUtils.readBytes(new File(path));

        UploadLogRequest request = null;
        try
        {
            request = new UploadLogRequest(logId, fileName, data);
            CommsScheduler.Instance.send2(request);
        }
        finally
        {
            if (request != null)
            {
                request.close();
            }
        }
    }

    private static File[] collectLogFilesForEmail() throws IOException
    {
        File[] logFiles = getLogFiles();
        if (logFiles.length > 0)
        {
            logFiles = copyLogFiles(logFiles);
        }

        return logFiles;
    }

    private static File[] copyLogFiles(File[] files) throws IOException
    {
        List<File> copiedFiles = new ArrayList<File>();

        File logCacheDirectory = getLogCacheDirectory();
        if (logCacheDirectory.exists())
        {
            FileUtils.delete(logCacheDirectory, true);
        }

        logCacheDirectory.mkdir();

        for (File file : files)
        {
            File fileCopy = new File(logCacheDirectory, file.getName());
            FileUtils.copy(file, fileCopy);

            copiedFiles.add(fileCopy);
        }

        return copiedFiles.toArray(new File[copiedFiles.size()]);
    }

    private static File getLogCacheDirectory()
    {
        return new File(Environment.getExternalStorageDirectory() + "/1stTouchLogs/");
    }

    private static File[] getLogFiles()
    {
        File files[];
        File logArchiveDirectory = AppLog.getArchiveDirectory();
        if (logArchiveDirectory != null && logArchiveDirectory.exists())
        {
            files = logArchiveDirectory.listFiles();
        }
        else
        {
            files = new File[0];
        }

        return files;
    }

    private static void sendEmailIntent(Context context, String[] toEmailAddresses, String subject, String body, File[] files)
    {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");

        if (toEmailAddresses != null && toEmailAddresses.length > 0)
        {
            intent.putExtra(Intent.EXTRA_EMAIL, toEmailAddresses);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files)
        {
            file.setReadable(true);
            uris.add(Uri.fromFile(file));
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(intent);
    }
}
