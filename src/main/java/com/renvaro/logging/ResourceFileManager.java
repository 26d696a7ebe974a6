package com.renvaro.logging;

import com.renvaro.common.FileUtils;
import com.renvaro.common.QuarantineFileFilter;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * Provides a layer of abstraction between the versioned files on the file system and the use of the files, and isolates the actual location of the files from the rest of the code.
 */
public final class ResourceFileManager
{
    /**
     * Tag that prefixes every error this class writes to AppLog.
     */
    private static final String TAG = "ResourceFileManager";
    /**
     * Lookup pattern: the base name, a dot, eight '?' positions, then the extension. The eight
     * positions line up with the eight-character version that hasValidVersion requires.
     */
    private static final String format = "%1$s.????????%2$s";
    /**
     * Guards fileIndex. Building and fetching the index both hold it, so a caller gets either the
     * old map or a fully built new one, never one half-filled.
     */
    private static Object lock = new Object();
    /**
     * Maps the lower-cased, version-stripped name to the real file name. It covers only the
     * resources directory. Databases and launch widgets are found by scanning their directories on
     * each call.
     */
    private static TreeMap<String, String> fileIndex;

    /**
     * Order matters: for a name with no extension, the first of these that exists wins.
     */
    private static final String[] imageExtensions = new String[] {"png", "gif", "jpg", "bmp"};

    /**
     * Gets or internally creates a directory to utilize for storing client side resources
     * @return Top-level directory where client side resources will be stored
     */
    public static final File getResourcesDirectory()
    {
        // Lazily builds the File object only; nothing is created on disk here. The check is not
        // synchronized, but concurrent callers build equal paths.
        if (resourcesDirectory == null)
        {
            resourcesDirectory = new File(AppContext.getFilesDirectory(), "Resources");
        }

        return resourcesDirectory;
    }

    /**
     * Gets or internally creates a directory to utilize for storing client side databases
     * @return top-level directory where client side databases will be stored
     */
    public static final File getDatabasesDirectory()
    {
        if (databasesDirectory == null)
        {
            databasesDirectory = new File(AppContext.getFilesDirectory(), "Databases");
        }

        return databasesDirectory;
    }

    /**
     * Gets or internally creates a directory to utilize for storing client side launch widgets
     * @return top-level directory where client side launch widgets will be stored
     */
    public static final File getLaunchWidgetDirectory()
    {
        if (launchWidgetDirectory == null)
        {
            launchWidgetDirectory = new File(AppContext.getFilesDirectory(), "LaunchWidget");
        }

        return launchWidgetDirectory;
    }

    /**
     * Gets or internally creates a directory to utilize for storing client side work directories
     * @return Top-level directory where client side work directories will be stored
     */
    public static final File getWorkDirectory()
    {
        if (workDirectory == null)
        {
            workDirectory = new File(AppContext.getFilesDirectory(), "Work");
        }

        return workDirectory;
    }

    /**
     * Gets or internally creates a directory to utilize for storing client side notification queue files
     * @return top-level directory where client side notification queue files will be stored
     */
    public static final File getNotificationQueuesDirectory()
    {
        if (notificationQueuesDirectory == null)
        {
            notificationQueuesDirectory = new File(AppContext.getFilesDirectory(), "NotificationQueues");
        }

        return notificationQueuesDirectory;
    }

    /**
     * Lists all installed resources
     * @return All installed files
     */
    public static List<Record> listAllResources()
    {
        // The result lists resources, then databases, then launch widgets. Files without a valid
        // version are skipped.
        List<Record> all = new ArrayList<>();
        addFilesToList(all, getResourcesDirectory(), FileType.Resource);
        addFilesToList(all, getDatabasesDirectory(), FileType.Database);
        addFilesToList(all, getLaunchWidgetDirectory(), FileType.LaunchWidget);
        return all;
    }

    private static void addFilesToList(List<Record> all, File directory, FileType type)
    {
        Collection<File> files = FileUtils.listFiles(directory);
        for (File file : files)
        {
            if (!isVersionedFile(file))
            {
                continue;
            }

            all.add(toResourceFile(file, type));
        }
    }

    public static Record getResourceFile(String fileName, FileType type) throws FileNotFoundException
    {
        File actual;
        // Any type other than Resource or Database is treated as a launch widget.
        if (type == FileType.Resource)
        {
            actual = resolveResource(fileName);

        } else if (type == FileType.Database)
        {
            actual = getDatabaseFile(fileName);
        } else
        {
            actual = getLaunchWidgetFile(fileName);

        }
        return toResourceFile(actual, type);
    }

    /**
     * Splits a name such as "logo.12345678.png" into name "logo" and version "12345678". The two
     * are rejoined with the extension for the record name.
     */
    private static Record toResourceFile(File file, FileType type)
    {
        String extension = FileUtils.getExtension(file.getName());
        String baseName = FileUtils.getBaseName(file.getName());
        String version = StringUtils.substringAfter(baseName, '.');
        String name = StringUtils.substringBefore(baseName, '.');

        String fullName = StringUtils.concat(name, extension);
        Record record = new Record();
        record.setName(fullName);
        record.setVersion(version);
        record.setKind(type);
        // The record timestamp is the file's last-modified time, not a version date.
        record.setTimestamp(new DateTime(file.lastModified()));
        return record;
    }

    /**
     * Lists all the installed resources
     * @return The list of resources
     */
    public static List<ReferenceUpdateFile> listResources()
    {
        Collection<File> files = FileUtils.listFiles(getResourcesDirectory());
        List<ReferenceUpdateFile> descriptors = new ArrayList<ReferenceUpdateFile>(files.size());

        for (File file : files)
        {
            if (isVersionedFile(file))
            {
                descriptors.add(toResourceDescriptor(file, FileType.Resource));
            }
        }
        return descriptors;
    }

    /**
     * Lists all of the installed database files
     * @return The list of databases
     */
    public static List<ReferenceUpdateFile> listDatabases()
    {
        Collection<File> files = FileUtils.listFiles(getDatabasesDirectory());
        List<ReferenceUpdateFile> descriptors = new ArrayList<ReferenceUpdateFile>(files.size());

        for (File file : files)
        {
            if (isVersionedFile(file))
            {
                descriptors.add(toResourceDescriptor(file, FileType.Database));
            }
        }
        return descriptors;
    }

    /**
     * List all of the installed launch widgets
     * @return The list of launch widgets
     */
    public static List<ReferenceUpdateFile> listLaunchWidgets()
    {
        Collection<File> files = FileUtils.listFiles(getLaunchWidgetDirectory());
        List<ReferenceUpdateFile> descriptors = new ArrayList<ReferenceUpdateFile>(files.size());

        for (File file : files)
        {
            if (isVersionedFile(file))
            {
                descriptors.add(toResourceDescriptor(file, FileType.LaunchWidget));
            }
        }
        return descriptors;
    }

    /**
     * The name is checked against the resource index. The returned file joins the indexed real
     * name with the descriptor's own directory.
     */
    public static File resolveDescriptor(ReferenceUpdateFile descriptor) throws FileNotFoundException
    {
        String fileName = descriptor.getFileName();
        if (!containsResource(fileName))
        {
            AppLog.log(TAG, LogLevel.Error, TAG + ": Unable to find requested file " + fileName);
            throw new FileNotFoundException(AppContext.getContext().getString(R.string.utilities_resource_file_could_not_be_found, fileName));
        }

        // The lookup is case-insensitive: keys are lower-cased with the default locale, the same
        // way buildFileIndex stores them.
        return new File(descriptor.getDirectory(), getFileIndex().get(fileName.toLowerCase(Locale.getDefault())));
    }

    /**
     * Gets the actual file for a resource
     * @param fileName Name of the file
     * @return A reference to the file
     * @throws FileNotFoundException If the file cannot be found.
     */
    public static File resolveResource(String fileName) throws FileNotFoundException
    {
        if (!containsResource(fileName))
        {
            AppLog.log(TAG, LogLevel.Error, TAG + ": Unable to find requested file " + fileName);
            throw new FileNotFoundException(AppContext.getContext().getString(R.string.utilities_resource_file_could_not_be_found, fileName));
        }

        // The file must already be in the index. Files added since the index was built are not
        // seen until refreshIndex runs.
        return new File(getResourcesDirectory(), getFileIndex().get(fileName.toLowerCase(Locale.getDefault())));
    }

    /**
     * Gets the resource path for a resource name
     * @param fileName name of the resource
     *
     * @return The fully qualified resource path
     */
    public static File getResourcePath(String fileName)
    {
        return new File(getResourcesDirectory(), fileName);
    }

    /**
     * Gets the fully qualified path for a database
     * @param fileName Name of the database
     * @return The fully qualified path
     */
    public static File getDatabasePath(String fileName)
    {
        return new File(getDatabasesDirectory(), fileName);
    }

    /**
     * Gets the fully qualified path for a launch widget
     * @param fileName Name of the launch widget
     * @return The fully qualified path
     */
    public static File getLaunchWidgetPath(String fileName)
    {
        return new File(getLaunchWidgetDirectory(), fileName);
    }

    private final static char VersionPrefix = '.';

    /**
     * Gets the version of a file
     * @param fileName name of the file
     * @return The version string
     */
    public static String getVersion(String fileName)
    {
        String baseName = FileUtils.getBaseName(fileName);
        return StringUtils.substringAfter(baseName, VersionPrefix);
    }

    /**
     * Gets the name of a file without its version number
     * @param fileName Name of the file to strip the version number
     * @return The stripped file name
     */
    public static String stripVersion(String fileName)
    {
        // Ensure the base file name has a version within it, otherwise throw argument exception
        if (!isVersionedName(fileName))
        {
            throw new IllegalArgumentException(String.format("%1$s is not a valid versioned file name", fileName));
        }

        String extension = FileUtils.getExtension(fileName);
        String baseName = FileUtils.getBaseName(fileName);

        baseName = StringUtils.substringBefore(baseName, VersionPrefix);

        return StringUtils.concat(baseName, extension);
    }

    /**
     * Gets the image resource for a file.
     * If the name has no extension, each of the image extensions (png, gif, jpg, bmp) is tried in turn.
     * @param fileName name of the file
     * @return Reference to the file
     * @throws FileNotFoundException If the file cannot be found
     */
    public static File findImageResource(String fileName) throws FileNotFoundException
    {
        File image = null;
        // Without an extension, png, gif, jpg and bmp are tried in that order and the first
        // indexed match is used. A name that has an extension is looked up only as given.
        if (!FileUtils.hasExtension(fileName))
        {
            for (int idx = 0; idx < imageExtensions.length; idx++)
            {
                String ext = imageExtensions[idx];
                String possibleName = FileUtils.withExtension(fileName, ext);
                if (containsResource(possibleName))
                {
                    image = new File(getResourcesDirectory(), getFileIndex().get(possibleName.toLowerCase(Locale.getDefault())));
                    break;
                }
            }
        } else if (containsResource(fileName))
        {
            image = new File(getResourcesDirectory(), getFileIndex().get(fileName.toLowerCase(Locale.getDefault())));
        }

        if (image == null)
        {
            AppLog.log(TAG, LogLevel.Error, TAG + ": Unable to find requested file " + fileName);
            throw new FileNotFoundException(AppContext.getContext().getString(R.string.utilities_resource_file_could_not_be_found, fileName));
        }

        return image;

    }

    /**
     * Gets a database file
     * @param fileName Name of the database file
     * @return Reference to the database file
     * @throws FileNotFoundException If the database cannot be found
     */
    public static File getDatabaseFile(String fileName) throws FileNotFoundException
    {
        if (!hasDatabase(fileName))
        {
            AppLog.log(TAG, LogLevel.Error, TAG + ": Unable to find requested database " + fileName);
            throw new FileNotFoundException(AppContext.getContext().getString(R.string.utilities_database_file_could_not_be_found, fileName));
        }

        // Throws FileNotFoundException unless exactly one versioned copy matches, so two versions
        // side by side also fail.
        return findVersionedFile(fileName, getDatabasesDirectory());
    }

    /**
     * Gets a launch widget file
     * @param fileName name of the launch widget
     * @return reference to the launch widget
     * @throws FileNotFoundException if the launch file cannot be found
     */
    public static File getLaunchWidgetFile(String fileName) throws FileNotFoundException
    {
        if (!hasLaunchWidget(fileName))
        {
            AppLog.log(TAG, LogLevel.Error, TAG + ": Unable to find requested launch widget " + fileName);
            throw new FileNotFoundException(AppContext.getContext().getString(R.string.utilities_launch_widget_file_could_not_be_found, fileName));
        }

        return findVersionedFile(fileName, getLaunchWidgetDirectory());
    }

    /**
     * Checks whether the directories contain a specific resource file
     * @param fileName name of the resource to check
     * @return true if the resource exists
     */
    public static boolean containsResource(String fileName)
    {
        // Only the resources index is consulted, never the databases or launch widget directories.
        return getFileIndex().containsKey(fileName.toLowerCase(Locale.getDefault()));
    }

    /**
     * Checks whether the directories contain the image using extension awareness like findImageResource
     * @param fileName name of the file
     * @return true if the image exists
     */
    public static boolean containsImageResource(String fileName)
    {
        boolean containsResource = false;
        if (!FileUtils.hasExtension(fileName))
        {
            for (int idx = 0; idx < imageExtensions.length; idx++)
            {
                String ext = imageExtensions[idx];
                String possibleName = FileUtils.withExtension(fileName, ext);
                containsResource = containsResource(possibleName);
                if (containsResource)
                {
                    break;
                }
            }
        } else
        {
            containsResource = containsResource(fileName);
        }

        return containsResource;
    }

    /**
     * Checks whether the directories contain a specific database
     * @param fileName name of the database to check
     * @return true if the database exists
     */
    public static boolean hasDatabase(String fileName)
    {
        // A null directory listing, such as for a missing directory, counts as not present.
        return hasVersionedFileIn(fileName, getDatabasesDirectory());
    }

    /**
     * Checks whether the directories contain a specific launch widget
     * @param fileName name of the path to check
     * @return true if the launch widget exists
     */
    public static boolean hasLaunchWidget(String fileName)
    {
        return hasVersionedFileIn(fileName, getLaunchWidgetDirectory());
    }

    /**
     * An existing path passes without change. mkdir makes only the last level, so the parent must
     * already exist.
     */
    private static void createDirectory(File directory) throws CouldNotCreateDirectoryStructureException
    {
        if (!directory.exists() && !directory.mkdir())
        {
            AppLog.log(TAG, LogLevel.Error, TAG + ": Unable to create directory " + directory.getPath());
            throw new CouldNotCreateDirectoryStructureException(AppContext.getContext().getString(R.string.utilities_couldNotCreateDirectory, directory.getPath()));
        }
    }

    /**
     * Creates the top level directory structures
     * @throws CouldNotCreateDirectoryStructureException If the directories could not be created
     */
    public static void createDirectories() throws CouldNotCreateDirectoryStructureException
    {
        // Only the databases, resources and work directories are created here. The launch widget
        // and notification queue directories are not.
        createDirectory(getDatabasesDirectory());
        createDirectory(getResourcesDirectory());
        createDirectory(getWorkDirectory());
    }

    private static boolean hasVersionedFileIn(String fileName, File location)
    {
        String baseName = FileUtils.getBaseName(fileName);
        String extension = FileUtils.getExtension(fileName);

        File[] versionedFiles = location.listFiles(new QuarantineFileFilter(String.format(format, baseName, extension)));
        return versionedFiles != null && versionedFiles.length > 0;
    }

    public static boolean isVersionedFile(File file)
    {
        return isVersionedName(file.getName());
    }

    /**
     * A versioned name needs at least three dot-separated parts, and the part after the first dot
     * of the base name must be exactly eight characters. "logo.12345678.png" passes; "logo.png"
     * and "logo.123.png" fail.
     */
    public static boolean isVersionedName(String fileName)
    {
        boolean retVal = fileName.split("\\.").length >= 3;
        if (retVal)
        {
            retVal = hasValidVersion(fileName);
        }

        return retVal;
    }

    private static ReferenceUpdateFile toResourceDescriptor(File file, FileType type)
    {
        String fullName = file.getName();

        String extension = FileUtils.getExtension(fullName);
        String baseName = FileUtils.getBaseName(fullName);
        String version = StringUtils.substringAfter(baseName, '.');
        String name = StringUtils.substringBefore(baseName, '.');

        String properFileName = StringUtils.concat(name, extension);
        ReferenceUpdateFile descriptor = new ReferenceUpdateFile();
        descriptor.setFileName(properFileName);
        descriptor.setVersion(version);
        descriptor.setFileType(type);
        descriptor.setDirectory(file.getParentFile());
        return descriptor;
    }

    private static boolean hasValidVersion(String fileName)
    {
        String baseName = FileUtils.getBaseName(fileName);
        String version = StringUtils.substringAfter(baseName, '.');

        return version.length() == 8;
    }

    /**
     * Counts the matches that also pass isVersionedFile. Zero matches and more than one both
     * throw, with the multiple-versions message.
     */
    private static File findVersionedFile(String fileName, File location) throws FileNotFoundException
    {
        File file = null;
        int count = 0;

        String baseName = FileUtils.getBaseName(fileName);
        String extension = FileUtils.getExtension(fileName);

        File[] versionedFiles = location.listFiles(new QuarantineFileFilter(String.format(format, baseName, extension)));
        for (File checkFile : versionedFiles)
        {
            if (isVersionedFile(checkFile))
            {
                ++count;
                file = checkFile;
            }
        }

        if (count != 1)
        {
            throw new FileNotFoundException(AppContext.getContext().getString(R.string.utilities_multiple_versions_of_file_exist, fileName));
        }

        return file;
    }

    private static File resourcesDirectory;
    private static File databasesDirectory;
    private static File launchWidgetDirectory;
    private static File workDirectory;
    private static File notificationQueuesDirectory;

    /**
     * Built lazily on first use and then kept until refreshIndex replaces it.
     */
    private static TreeMap<String, String> getFileIndex()
    {
        synchronized (lock)
        {
            if (fileIndex == null)
            {
                buildFileIndex();
            }

            return fileIndex;
        }
    }

    /**
     * Call this after files in the resources directory change; lookups otherwise keep using the
     * old index.
     */
    public static void refreshIndex()
    {
        synchronized (lock)
        {
            buildFileIndex();
        }
    }

    private static void buildFileIndex()
    {
        // A fresh map is assigned before filling. This runs only under lock, so readers never see
        // it half built.
        fileIndex = new TreeMap<>();

        File[] filesArray = getResourcesDirectory().listFiles();
        // listFiles returns null when the directory is missing or unreadable; the index then stays
        // empty.
        if (filesArray != null)
        {
            for (File file : filesArray)
            {
                if (isVersionedFile(file))
                {
                    String baseName = FileUtils.getBaseName(file.getName());
                    String extension = FileUtils.getExtension(file.getName());

                    String fileName = StringUtils.concat(StringUtils.substringBefore(baseName, VersionPrefix), extension);

                    // If two versions of the same name exist, whichever listFiles returns last
                    // wins, and listFiles has no defined order.
                    fileIndex.put(fileName.toLowerCase(Locale.getDefault()), file.getName());
                }
            }
        }
    }
}
