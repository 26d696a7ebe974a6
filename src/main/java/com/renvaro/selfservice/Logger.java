/*
 * Static logger that appends tab-separated records to logfile.txt under Logs/<folder>/Active and
 * mirrors each record to the Android log. Files attached to a record are copied beside the log
 * under id-based names and indexed in attachments.txt. Writes are serialized by a single-permit
 * semaphore with a five-second wait; if the permit isn't obtained in time, the record is dropped.
 * After each write, if logfile.txt has grown past maxSize, archive replaces the Archived folder
 * with Active and starts a fresh Active folder, and the writers reopen lazily on the next write.
 */
package com.renvaro.selfservice;

import android.util.Log;

import com.renvaro.services.logging.LogLevel;
import com.renvaro.util.FileUtils;
import com.renvaro.util.Preconditions;
import com.renvaro.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.joda.time.c_2;

public final class Logger {
    /**
     * Logs, Active and Archived directories are resolved on first use and cached.
     */
    private static File logsDir;
    /**
     * Set to "None" by the static initializer; only the text after its last backslash is used as
     * the folder name.
     */
    private static String folderName;
    private static File activeDir;
    private static File archivedDir;
    /**
     * Append writer for logfile.txt; null until the first write and after closeWriters, then
     * reopened by writeLine.
     */
    private static BufferedWriter writer;
    private static BufferedWriter attachmentsWriter;
    private static int maxSize;
    /**
     * One permit, so only one thread writes at a time. archive does not take the permit itself;
     * when reached from the log methods, the permit is already held.
     */
    private static Semaphore writeLock = new Semaphore(1);
    private static LogLevel minLevel = LogLevel.Trace;

    static {
        folderName = "None";
        // 200000 lies inside the 25000 to 250000 range, so it is stored unchanged.
        Logger.setMaxSize(200000);
    }

    /**
     * When closing succeeds, each field is nulled so the next write opens new files in the
     * recreated Active folder; errors while closing are ignored.
     */
    private static void closeWriters() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
                writer = null;
            } catch (Throwable ignored) {
            }
        }

        if (attachmentsWriter != null) {
            try {
                attachmentsWriter.close();
                attachmentsWriter.close();
                attachmentsWriter = null;
            } catch (Throwable ignored) {
            }
        }

    }

    public static File getLogsDir() {
        if (logsDir == null) {
            logsDir = new File(Application.getDataDir(), "Logs");
        }

        return logsDir;
    }

    public static File getActiveDir() {
        if (activeDir == null) {
            // Resolves to Logs/<folder>/Active. getSubDir creates the folder directory, and Active
            // itself is created by ensureActiveDir.
            activeDir = getSubDir(getLogsDir(), "Active");
        }

        return activeDir;
    }

    public static File getArchivedDir() {
        if (archivedDir == null) {
            archivedDir = getSubDir(getLogsDir(), "Archived");
        }

        return archivedDir;
    }

    private static File getSubDir(File parent, String subFolderName) {
        String subFolder = folderName.contains("\\") ? StringUtils.afterLast(folderName, '\\') : folderName;
        File folderPath = new File(getLogsDir(), subFolder);
        ensureDir(folderPath);
        return new File(folderPath, subFolderName);
    }

    private static void ensureDir(File dir) {
        if (!dir.exists()) {
            FileUtils.createDirectory(dir);
        }
    }

    public static int getMaxSize() {
        return maxSize;
    }

    /**
     * Clamps to 25000 to 250000, for example 10000 becomes 25000 and 300000 becomes 250000.
     */
    public static void setMaxSize(int value) {
        if (value < 25000) {
            value = 25000;
        }

        if (value > 250000) {
            value = 250000;
        }

        maxSize = value;
    }

    public static void log(LogLevel level, String message) {
        log(level, message, (String[])null);
    }

    public static void log(LogLevel level, String message, String[] fileNames) {
        log((String)null, level, message, fileNames);
    }

    public static void logError(Throwable exception) {
        log(LogLevel.Error, exception);
    }

    public static void log(LogLevel exceptionLevel, Throwable exception) {
        log(exceptionLevel, exception, (String)null, (String[])null);
    }

    public static void log(LogLevel exceptionLevel, Throwable exception, String message, String[] fileNames) {
        log((String)null, exceptionLevel, exception, message, fileNames);
    }

    /**
     * Logs plain messages at any level whose value is at least minLevel. On a timeout or an
     * interruption the record is dropped silently. The size check runs after each record, so
     * logfile.txt can pass maxSize by one record before it rotates.
     */
    public static void log(String tag, LogLevel level, String message, String[] fileNames) {
        if (level.getValue() >= minLevel.getValue()) {
            try {
                if (writeLock.tryAcquire(5000L, TimeUnit.MILLISECONDS)) {

                    try {
                        String lineId = writeRecord(tag, level, message, (Throwable)null);
                        if (fileNames != null && fileNames.length > 0) {
                            attachFiles(lineId, fileNames);
                        }

                        if (needsArchive()) {
                            archive();
                        }
                    } finally {
                        writeLock.release();
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }

    }

    /**
     * The exception must be non-null and is checked before the level filter. This path compares
     * strictly greater than minLevel, so an exception logged exactly at minLevel is skipped.
     */
    public static void log(String tag, LogLevel level, Throwable exception, String message, String[] fileNames) {
        Preconditions.checkNotNull(exception, "exceptionName");
        if (level.getValue() > minLevel.getValue()) {
            writeEntry(tag, level, exception, message, fileNames);
        }

    }

    /**
     * The old archive is deleted first so the rename has a free target. The notice is written
     * before the writers close, so it lands in the file being archived. Closing before the rename
     * leaves no writer on the moved files, and ensureActiveDir then recreates an empty Active
     * folder.
     */
    public static void archive() {
        if (getArchivedDir().exists()) {
            FileUtils.delete(getArchivedDir(), true);
        }

        writeRecord((String)null, LogLevel.Information, "Archiving log file", (Throwable)null);
        closeWriters();
        getActiveDir().renameTo(getArchivedDir());
        ensureActiveDir();
    }

    private static void writeEntry(String tag, LogLevel level, Throwable exception, String message, String[] fileNames) {
        try {
            if (writeLock.tryAcquire(5000L, TimeUnit.MILLISECONDS)) {

                try {
                    // Line breaks and tabs become four spaces so the whole exception fits on one
                    // tab-separated line. Frames are appended with "    at ", and only one level
                    // of cause is included.
                    String exceptionToString = exception.toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    ");

                    StackTraceElement[] stackTrace = exception.getStackTrace();
                    for (int i = 0; i < stackTrace.length; ++i) {
                        StackTraceElement ste = stackTrace[i];
                        exceptionToString = exceptionToString + "    at " + ste.toString();
                    }

                    if (exception.getCause() != null) {
                        exceptionToString = exceptionToString + "    Caused by: " + exception.getCause().toString();

                        StackTraceElement[] causeStackTrace = exception.getCause().getStackTrace();
                        for (int i = 0; i < causeStackTrace.length; ++i) {
                            StackTraceElement ste = causeStackTrace[i];
                            exceptionToString = exceptionToString + "    at " + ste.toString();
                        }
                    }

                    // With a message, only the message goes to the file and the exception reaches
                    // only the Android log via writeToLogcat. Without one, the flattened exception
                    // text becomes the logged message.
                    String lineId = StringUtils.isNullOrEmpty(message) ? writeRecord(tag, level, String.format("Exception of type %s occurred: %s", exception.getClass().getName(), exceptionToString), exception) : writeRecord(tag, level, message, exception);
                    if (fileNames != null && fileNames.length != 0) {
                        attachFiles(lineId, fileNames);
                    }

                    if (needsArchive()) {
                        archive();
                    }
                } finally {
                    writeLock.release();
                }

            }
        } catch (InterruptedException interruptedException) {
            // Interruption is reported only to the Android log, since the file writer can't be
            // used without the permit.
            writeToLogcat(tag, LogLevel.Warning, "An error occurred while writing to the log.", interruptedException);
        }

    }

    private static void ensureActiveDir() {
        if (!getActiveDir().exists()) {
            FileUtils.createDirectory(getActiveDir());
        }

    }

    private static boolean needsArchive() {
        boolean needs = false;
        File dir = getActiveDir();
        if (dir != null && dir.exists()) {
            File file = new File(dir, "logfile.txt");
            // For example, with maxSize 200000, a 200001-byte file triggers archiving and a
            // 200000-byte file does not.
            if (file.exists() && file.length() > (long)getMaxSize()) {
                needs = true;
            }
        }

        return needs;
    }

    private static String writeRecord(String tag, LogLevel level, String message, Throwable exception) {
        String lineId = newId();
        writeLine(tag, lineId, level, message, exception);
        return lineId;
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes to the Android log first. If openWriter returns null, appendLine skips the file, so
     * the record reaches only the Android log, and opening is retried on the next call.
     */
    private static void writeLine(String tag, String lineId, LogLevel level, String message, Throwable exception) {
        writeToLogcat(tag, level, message, exception);
        if (writer == null) {
            writer = openWriter("logfile.txt");
        }

        appendLine(writer, formatLine(lineId, level, c_2.a(), message));
    }

    private static void writeToLogcat(String tag, LogLevel level, String message, Throwable exception) {
        String logTag;
        // A non-empty tag is appended to the base tag after a dot; a null or empty tag uses the
        // base tag alone.
        if (tag != null && tag.length() != 0) {
            logTag = "1stTouchSelfService." + tag;
        } else {
            logTag = "1stTouchSelfService";
        }

        // Information and StartUp map to info, Warning to warn, Error and Fatal to error, and
        // every other level to debug.
        switch(level) {
            case Information:
            case StartUp:
                Log.i(logTag, message, exception);
                break;
            case Warning:
                Log.w(logTag, message, exception);
                break;
            case Error:
            case Fatal:
                Log.e(logTag, message, exception);
                break;
            default:
                Log.d(logTag, message, exception);
        }

    }

    /**
     * Creates Active if needed and opens the file in append mode, so existing lines survive a
     * reopen. It returns null if the folder still doesn't exist or opening fails.
     */
    private static BufferedWriter openWriter(String name) {
        BufferedWriter writer = null;

        try {
            File activeDir = getActiveDir();
            if (!activeDir.exists()) {
                ensureActiveDir();
            }

            if (activeDir.exists()) {
                File file = new File(activeDir, name);
                return new BufferedWriter(new FileWriter(file, true));
            }
        } catch (Throwable ignored) {
        }

        return writer;
    }

    /**
     * Four tab-separated fields: line id, now.b applied to the pattern shown, level name, and
     * message.
     */
    private static String formatLine(String lineId, LogLevel level, c_2 now, String message) {
        return String.format("%s\t%s\t%s\t%s", lineId, now.b("yyyy/MM/dd HH:mm:ss.SSS"), level.toString(), message);
    }

    private static void appendLine(BufferedWriter writer, String line) {
        if (writer != null) {
            try {
                writer.write(line);
                writer.newLine();
                writer.flush();
            } catch (Throwable ignored) {
            }
        }

    }

    private static void attachFiles(String lineId, String[] fileNames) {
        for(int i = 0; i < fileNames.length; ++i) {
            // Entries are numbered by their position in the array, and a missing file still uses
            // up its index: for [a, missing, c] the copies are <id>.000 and <id>.002.
            File file = new File(fileNames[i]);
            if (file.exists()) {
                copyAttachment(lineId, file, i);
            }
        }

    }

    private static void copyAttachment(String lineId, File file, int i) {
        try {
            // Zero-pads the index to three digits, for example index 7 gives "<id>.007".
            String newFileName = String.format("%1$s.%2$03d", lineId, i);
            FileUtils.copy(file, new File(getActiveDir(), newFileName));
            // Indexed only after the copy succeeds; on an IOException the file is neither copied
            // nor listed.
            recordAttachment(lineId, file.getName(), newFileName);
        } catch (IOException ignored) {
        }

    }

    /**
     * Each attachments.txt line holds the record id, the source file's name without its path, and
     * the copy's name in Active.
     */
    private static void recordAttachment(String lineId, String name, String newFileName) {
        if (attachmentsWriter == null) {
            attachmentsWriter = openWriter("attachments.txt");
        }

        appendLine(attachmentsWriter, String.format("%s\t%s\t%s", lineId, name, newFileName));
    }
}
