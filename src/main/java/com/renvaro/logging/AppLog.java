/*
 * Static logger that sends each entry to Android logcat and appends it as a tab-separated line to
 * Active/logfile.txt, under a folder named after the log name inside the app's Logs directory;
 * attachment files are copied beside it and indexed in attachments.txt. The public log and
 * logError overloads all end in one of two logToFile methods. These take a single-permit
 * semaphore, append the record, attach files, then archive once the active file grows past
 * maxLogSize. Archiving closes the lazily opened writers and renames logfile.txt into the Archived
 * folder with a minute timestamp, pruning the oldest archives. Writers and directory paths are
 * cached in static fields that setLogName resets.
 */
package com.renvaro.logging;

import android.util.Log;

import com.renvaro.common.FileUtils;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.services.logging.LogLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Static logging utility writing to log files and logcat.
 */
public final class AppLog {

    /**
     * When true, both logToFile paths print to the console and return before touching logcat or
     * any file.
     */
    private static boolean unitTesting = false;
    /**
     * A single permit serialises appending, attaching and archiving across threads; a caller waits
     * at most 5 seconds and silently skips its entry if it times out.
     */
    private static Semaphore writeLock = new Semaphore(1);
    /**
     * Byte threshold for Active/logfile.txt, always kept within 25000..250000 by setMaxLogSize.
     */
    private static int maxLogSize;
    /**
     * Compared through LogLevel.getValue() in both logToFile overloads to filter entries.
     */
    private static LogLevel minLevel = LogLevel.Trace;
    private static File logsDirectory;
    /**
     * Both the active and archive paths depend on logName, which is why setLogName nulls them.
     */
    private static File activeDirectory;
    private static File archiveDirectory;
    /**
     * Never null: setLogName substitutes "None" for null.
     */
    private static String logName = "None";
    /**
     * Opened lazily in append mode on first write and nulled by closeWriters, so the next write
     * reopens a fresh file after archiving.
     */
    private static BufferedWriter logWriter;
    private static BufferedWriter attachmentWriter;

    static {
        // 200000 lies inside the clamp range, so maxLogSize starts at exactly 200000.
        AppLog.setMaxLogSize(200000);
    }

    /**
     * Prints the log messages to the console.
     */
    private static void printToConsole(LogLevel lvl, String tag, String msg, Throwable ex) {
        StringBuilder line = new StringBuilder();
        line.append("[Unit testing");
        if(tag != null){
            line.append(" (");
            line.append(tag);
            line.append(")");
        }
        line.append("] ");
        line.append(msg);

        // Error and above, compared by enum ordinal, go to stderr; a null level goes to stdout.
        if(lvl != null && lvl.ordinal() >= LogLevel.Error.ordinal())
            System.err.println(line.toString());
        else
            System.out.println(line.toString());

        if(ex != null){
            StringBuilder header = new StringBuilder();
            header.append("[Unit testing");
            if(tag != null){
                header.append(" (");
                header.append(tag);
                header.append(")");
            }
            header.append("]");
            header.append(" Exception trace follows...");

            if(lvl != null && lvl.ordinal() >= LogLevel.Error.ordinal())
                System.err.println(header.toString());
            else
                System.out.println(header.toString());
            // The trace itself always goes to stderr, even when the header went to stdout.
            ex.printStackTrace();
        }
    }

    public static String getLogName() {
        return logName;
    }

    public static void setLogName(String value) {
        // Passing the current name does nothing and leaves the writers open. "None".equals(null)
        // is false, so setLogName(null) still closes the writers and clears the cached paths.
        if (!logName.equals(value)) {
            closeWriters();
            archiveDirectory = null;
            activeDirectory = null;

            if (value == null)
                logName = "None";
            else
                logName = value;
        }
    }

    private static void closeWriters() {
        if (logWriter != null) {
            try {
                logWriter.flush();
                logWriter.close();
                logWriter = null;
            } catch (Throwable e) {
                //drop
            }
        }

        if (attachmentWriter != null) {
            try {
                attachmentWriter.close();
                attachmentWriter.close();
                attachmentWriter = null;
            } catch (Throwable e) {
                //drop
            }
        }
    }

    public static File getLogsDirectory() {
        if (logsDirectory == null) {
            // Cached for the process lifetime; setLogName does not reset it because it does not
            // depend on logName.
            logsDirectory = new File( AppContext.getRootDirectory(), "Logs");
        }
        return logsDirectory;
    }

    public static File getActiveDirectory() {
        if (activeDirectory == null) {
            activeDirectory = resolveFile(getLogsDirectory(), "Active");
        }
        return activeDirectory;
    }

    public static File getArchiveDirectory() {
        if (archiveDirectory == null) {
            archiveDirectory = resolveFile(getLogsDirectory(), "Archived");
        }
        return archiveDirectory;
    }

    private static File resolveFile(File source, String relativePath) {
        final String PathDelimiter = "\\";
        // Only the part after the last backslash is used, e.g. "Tasks\Sync" gives the folder
        // "Sync". That folder is created here as a side effect, but the returned Active or
        // Archived child is not.
        String logNameNormalized = logName.contains(PathDelimiter) ? StringUtils.afterLast(logName, PathDelimiter.charAt(0)) : logName;
        File dir = new File(source, logNameNormalized);
        ensureDirectory(dir);
        return new File(dir, relativePath);
    }

    private static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            FileUtils.createDirectory(dir);
        }
    }

    public static int getMaxLogSize() {
        return maxLogSize;
    }

    public static void setMaxLogSize(int value) {

        final int MIN_LOGSIZE = 25000;
        final int MAX_LOGSIZE = 250000;

        // Clamps the value, e.g. 10000 becomes 25000 and 300000 becomes 250000.
        if (value < MIN_LOGSIZE)
            value = MIN_LOGSIZE;
        if (value > MAX_LOGSIZE)
            value = MAX_LOGSIZE;

        maxLogSize = value;
    }

    public static LogLevel getMinLevel() {
        return minLevel;
    }

    public static void log( LogLevel level, String description) {
        log(level, description, (String[]) null);
    }

    public static void log(String methodName, LogLevel level, String description) {
        logToFile(methodName, level, description, (String[]) null);
    }

    public static void log(LogLevel level, String description, String[] attachments) {
        AppLog.logToFile(null, level, description, attachments);
    }

    /**
     * String-only entry path. An interrupt or a 5-second timeout on the lock drops the entry
     * without any report.
     */
    public static void logToFile(String tag, LogLevel level, String description, String[] attachments){
        // if unit testing, print to the console instead
        if(unitTesting) {
            printToConsole(level, tag, description, null);
            return;
        }

        // Keeps entries at or above minLevel.
        if (level.getValue() >= minLevel.getValue()) {
            try {
                if (writeLock.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                    try {
                        // No throwable is passed, so logcat shows no trace for entries from this
                        // path.
                        String id = appendEntry(tag, level, description, null);
                        if (attachments != null && attachments.length > 0) {
                            attachFiles(id, attachments);
                        }

                        if (needsArchiving()){
                            archiveLogs();
                        }
                    } finally{
                        writeLock.release();
                    }
                }
            } catch (InterruptedException e) {
                //drop
            }
        }
    }

    public static void logError( Throwable ex) {
        log(LogLevel.Error, ex);
    }

    public static void logError(String tag, Throwable ex) {
        log(tag, LogLevel.Error, ex);
    }

    public static void logError( Throwable ex, String message) {
        log(LogLevel.Error, ex, message, null);
    }

    public static void logError(String tag, Throwable ex, String message) {
        logToFile(tag, LogLevel.Error, ex, message, null);
    }

    public static void log( LogLevel level, Throwable ex) {
        log(level, ex, null, null);
    }

    public static void log(String tag, LogLevel level, Throwable ex) {
        logToFile(tag, level, ex, null, null);
    }

    public static void log( LogLevel level, Throwable ex, String description) {
        log(level, ex, description, null);
    }

    public static void log(String tag, LogLevel level, Throwable ex, String description) {
        logToFile(tag, level, ex, description, null);
    }

    public static void logError( Throwable ex, String description, String filePath) {
        log(LogLevel.Error, ex, description, new String[]{filePath});
    }

    public static void log( LogLevel level, Throwable ex, String description, String[] attachments) {
        AppLog.logToFile(null, level, ex, description, attachments);
    }

    public static void logToFile(String tag, LogLevel level, Throwable ex, String description, String[] attachments) {
        // Passes only levels strictly above minLevel, so on this path an entry at exactly minLevel
        // is not written.
        if (level.getValue() > minLevel.getValue()) {
            writeLog(tag, level, ex, description, attachments);
        }
    }

    /**
     * archiveLogs takes no lock itself; this wrapper is for callers outside the logging paths,
     * which already hold the permit when they archive.
     */
    public static void archiveLogsSafely() {
        try {
            if (writeLock.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                try {
                    archiveLogs();
                } finally {
                    writeLock.release();
                }
            }
        } catch (InterruptedException e) {
            //drop
        }
    }

    public static void archiveLogs() {

        final int KEEP_NO_OF_FILES = 100;

        // Written into the active file before it is moved, so each archived file ends with this
        // line.
        appendEntry("EventLog", LogLevel.Information, "Archiving log file", null);

        // Make sure the archive directory is present
        if(getArchiveDirectory().exists()){
            // listArchivedFiles is newest-first, so the loop deletes from the end until 100
            // remain; e.g. with 103 files it deletes indices 102, 101 and 100. The count is taken
            // before this archive is added, so 101 files can remain afterwards.
            List<File> logs = listArchivedFiles();
            for (int i = logs.size(); i > KEEP_NO_OF_FILES; i--) {
                File log = logs.get(i - 1);
                log.delete();
            }
        } else {
            // mkdir suffices because resolveFile already created the log-name parent folder.
            getArchiveDirectory().mkdir();
        }

        // Remove all the write handles to the current log files
        closeWriters();
        // The writers are closed just above so no open handle is left on logfile.txt when it is
        // renamed; the next append then creates a new file.
        moveActiveLogToArchive();
    }

    private static void moveActiveLogToArchive() {
        File active = new File(getActiveDirectory(), "logfile.txt");

        if (active.exists()) {
            String filePath = "logfile";
            // The archive name has minute resolution: "logfile" plus yyyyMMddHHmm plus ".txt".
            filePath += DateTime.now().toString("yyyyMMddHHmm");
            filePath += ".txt";
            File dest = new File(getArchiveDirectory(), filePath);
            
            active.renameTo(dest);
        }
    }

    /**
     * The log file archived last (the newest in the archive directory), or null when none has been archived.
     */
    public static File getLastArchivedFile() {
        List<File> logs = listArchivedFiles();
        // The list is sorted newest-first, so index 0 is the most recent.
        return logs.isEmpty() ? null : logs.get(0);
    }

    private static List<File> listArchivedFiles() {
        File[] logFiles = getArchiveDirectory().listFiles();
        Arrays.sort(logFiles, new Comparator() {
            @Override
            public int compare(Object l, Object r) {
                // Compares r against l, which gives a descending lastModified order.
                return compareByLastModified((File) l, (File) r);
            }

            public int compareByLastModified(File l, File r) {
                return Long.valueOf(r.lastModified()).compareTo(l.lastModified());
            }
        });
        // Fixed-size list view backed by the sorted array.
        return Arrays.asList(logFiles);
    }

    /**
     * Writes details of an exception to the logfile
     */
    private static void writeLog(String tag, LogLevel logLevel, Throwable exception, String message, String[] attachments) {

        // if unit testing, print to the console instead
        if(unitTesting) {
            printToConsole(logLevel, tag, message, exception);
            return;
        }

        try {
            if (writeLock.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                try {
                    // Flattens the exception to one line so the record stays a single
                    // tab-separated row.
                    String stackTrace = stackTraceString(exception);
                    String exMessage = buildMessage(message, exception, stackTrace);
                    String id = appendEntry(tag, logLevel, exMessage, exception);
                    if (attachments != null && attachments.length != 0) {
                        attachFiles(id, attachments);
                    }
                    if (needsArchiving()) {
                        archiveLogs();
                    }
                } finally {
                    writeLock.release();
                }
            }
        } catch (InterruptedException e) {
            // Only an interrupt reaches here, and it is reported to logcat only, never to the
            // file.
            logToConsole(tag, LogLevel.Warning, "An error occurred while writing to the log.", e);
        }
    }

    private static String buildMessage(String description, Throwable ex, String stackTrace){
        // There are three cases. With no description and no exception, the current thread's stack
        // is logged. With no description, the exception class name and trace are logged. Otherwise
        // the result is "description --> trace", which ends in an empty trace when ex is null,
        // e.g. "Sync failed --> ".
        return StringUtils.isNullOrEmpty(description) ?
                (ex == null ?
                        String.format("An unknown exception has occurred, the stack trace is: %1$s", formatStackTrace(Thread.currentThread().getStackTrace())) :
                        String.format("Exception of type %s occurred: %s", ex.getClass().getName(), stackTrace)) :
                String.format("%1$s --> %2$s", description, stackTrace);
    }

    private static String stackTraceString(Throwable ex){
        String stackTrace = "";
        if( ex != null ){
            // toString gives the class name and message. Line breaks and tabs become four spaces
            // so the text cannot split the record or add fields.
            stackTrace = ex.toString();
            stackTrace = stackTrace.replace("\n", "    ");
            stackTrace = stackTrace.replace("\r", "    ");
            stackTrace = stackTrace.replace("\t", "    ");

            // Append the stack trace
            stackTrace += formatStackTrace(ex.getStackTrace());

            // Inner exception
            if( ex.getCause() != null ){
                // Only the direct cause is included, one level deep; deeper causes are left out.
                stackTrace += "    Caused by: " + ex.getCause().toString();

                // Inner stack trace
                StackTraceElement[] stackTraceElements = ex.getCause().getStackTrace();
                for(StackTraceElement e : stackTraceElements){
                    stackTrace += "    at " + e.toString();
                }
            }
        }
        return stackTrace;
    }

    private static String formatStackTrace(StackTraceElement[] trace){
        String result = "";
        for(StackTraceElement e : trace){
            // Each frame is prefixed with four spaces and "at", with no line breaks between
            // frames.
            result += "    at " + e.toString();
        }
        return result;
    }

    private static void ensureActiveDirectory() {
        if (!getActiveDirectory().exists()) {
            FileUtils.createDirectory(getActiveDirectory());
        }
    }

    /**
     * True only when Active/logfile.txt exists and is larger than maxLogSize bytes. Calling
     * getActiveDirectory here can create the log-name folder.
     */
    private static boolean needsArchiving() {
        boolean result = false;
        File activeFolder = getActiveDirectory();
        if (activeFolder != null && activeFolder.exists()) {
            File logFile = new File(activeFolder, "logfile.txt");
            if (logFile.exists()) {
                if (logFile.length() > AppLog.getMaxLogSize()) {
                    result = true;
                }
            }
        }
        return result;
    }

    private static String appendEntry(String src, LogLevel logLevel, String exMessage, Throwable ex) {
        // A random UUID links the log line to its attachment copies and to their rows in
        // attachments.txt.
        final String id = generateId();
        appendRecord(src, id, logLevel, exMessage, ex);
        return id;
    }

    private static String generateId() {
        return UUID.randomUUID().toString();
    }

    private static void appendRecord(String src, String id, LogLevel level, String description, Throwable ex) {
        // Logcat is written first, so the entry still appears there when the file writer cannot be
        // opened.
        logToConsole(src, level, description, ex);
        if (logWriter == null) {
            logWriter = openWriter("logfile.txt");
        }
        String line = formatLine(id, level, DateTime.now(), description);
        writeLine(logWriter, line);
    }

    private static void logToConsole(String src, LogLevel logLevel, String exMessage, Throwable ex) {
        // The logcat tag is a fixed prefix, plus "." and the source when it is non-empty.
        String logCat = src != null && src.length() != 0 ? "1stTouch." + src : "1stTouch";
        // StartUp maps to info, Fatal to error, and any other level, such as Trace, to debug.
        switch (logLevel) {
            case Information:
            case StartUp:
                Log.i(logCat, exMessage, ex);
                break;
            case Warning:
                Log.w(logCat, exMessage, ex);
                break;
            case Error:
            case Fatal:
                Log.e(logCat, exMessage, ex);
                break;
            default:
                Log.d(logCat, exMessage, ex);
                break;
        }
    }

    /**
     * Returns null on any failure. writeLine ignores a null writer, so such entries are lost
     * without notice, and the next append tries to open the file again.
     */
    private static BufferedWriter openWriter(String fileName) {
        BufferedWriter writer = null;
        try {
            File activeFolder = getActiveDirectory();
            if (activeFolder != null) {
                if (!activeFolder.exists()) {
                    ensureActiveDirectory();
                }
                if (activeFolder.exists()) {
                    File file = new File(activeFolder, fileName);
                    boolean append = true;
                    // Append mode lets a restarted process continue the same logfile.txt.
                    FileWriter fileWriter = new FileWriter(file, append);
                    writer = new BufferedWriter(fileWriter);
                }
            }
        } catch (Throwable e) {
            // Drop
        }
        return writer;
    }

    private static String formatLine(String id, LogLevel level, DateTime timestamp, String text ) {
        // Four tab-separated fields: id, millisecond timestamp, level name, text.
        return String.format("%s\t%s\t%s\t%s", 
            id, 
            timestamp.toString("yyyy/MM/dd HH:mm:ss.SSS"), 
            level.toString(),
            text);
    }

    private static void writeLine(BufferedWriter writer, String line) {
        if (writer != null) {
            try {
                writer.write(line);
                writer.newLine();
                // Flushing each line keeps the file length current, which needsArchiving reads
                // right after the write.
                writer.flush();
            } catch (Throwable e) {
                //drop
            }
        }
    }

    private static void attachFiles(String id, String[] files) {
        // The index counts every given path, missing ones included, so suffixes can skip; e.g. {a,
        // missing, c} gives .000 and .002.
        for(int i = 0; i < files.length; i++) {
            File file = new File(files[i]);
            if (file.exists()) {
                attachFile(id, file, i);
            }
        }
    }

    private static void attachFile(String id, File file, int count) {
        try {
            // The copy is named "<id>.000", "<id>.001" and so on; %03d pads to three digits and
            // widens past 999.
            String fileName = String.format(Locale.getDefault(), "%1$s.%2$03d", id, count);
            File destFile = new File(getActiveDirectory(), fileName);
            FileUtils.copy(file, destFile);
            // The attachment is recorded only after the copy succeeds; an IOException skips both
            // the copy and the index row.
            recordAttachment(id, file.getName(), fileName);
        } catch (IOException e) {
            // Swallow; a failed attachment copy is not reported.
        }

    }

    private static void recordAttachment(String id, String file, String path) {
        if (attachmentWriter == null) {
            attachmentWriter = openWriter("attachments.txt");
        }
        // Row fields: entry id, original file name without its path, and the name of the copy in
        // the active folder.
        String record = String.format("%s\t%s\t%s", id, file, path);
        writeLine(attachmentWriter, record);
    }

    /**
     * Reads the file line by line and turns only lines that split into exactly three tab-separated
     * fields into entries, as id, timestamp and message; other lines are skipped. A missing path
     * or a directory yields an empty list, and the reader is closed in the finally block.
     */
    public static List<LogEntry> readEntries(File file) throws IOException {

        ArrayList<LogEntry> results = new ArrayList<LogEntry>();
        if ((file.isFile()) && (file.exists())) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                while (line != null) {
                    String[] items = line.split("\t");
                    if ((items != null) && (items.length == 3)) {
                        LogEntry entry = new LogEntry();
                        entry.setEntryId(items[0]);
                        entry.setTimestamp(items[1]);
                        entry.setMessage(items[2]);
                        results.add(entry);
                    }
                    line = reader.readLine();
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        return results;
    }
}
