/*
 * Tracks the reference data files on the device and their update status through one reference
 * update. The list is loaded lazily from ResourceFileManager.listAllResources, every entry
 * starting with a null status; applyChanges then marks entries from the manifest as new, deleted
 * or awaiting update and turns every untouched entry into UpToDate. While downloading, the mark
 * methods move entries to Downloading, Downloaded or UpdateFailed, and applyUpdateResults maps
 * file-processor results back onto entries. replaceWorkingDirectory then rebuilds the working
 * directory from the UpToDate resources, and invalidate or clearFiles drop the cached list so the
 * next use reloads it.
 */
package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.common.CollectionUtils;
import com.renvaro.common.FileUtils;
import com.renvaro.common.ObservableList;
import com.renvaro.common.Predicate;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.ResultStatus;
import com.renvaro.business.settings.SettingChangedEvent;
import com.renvaro.business.settings.SettingListener;
import com.renvaro.business.settings.Settings;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.Record;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps track of current resource files, and files needed in the reference update manifest.
 *
 */
public class ReferenceFileManager implements SettingListener {
    private static final String tag = "1stTouch.ReferenceUpdate.ReferenceFileManager";
    /**
     * Static, so setEnabled on any instance switches it for every instance, and isEnabled reads it
     * without one.
     */
    private static boolean enabled = true;
    /**
     * Checkers handed out by getPolicies; the constructor always seeds DefaultFilePolicy first.
     */
    private List<UpdateFileChecker> policies;
    /**
     * Null until loadReferenceFiles runs and again after invalidate or clearFiles;
     * applyUpdateResults and the mark methods read it without loading it, so they rely on an
     * earlier applyChanges in the same cycle.
     */
    private ObservableList<ReferenceFile> files;
    private Collection<ReferenceFile> unmodifiableFiles;
    private boolean loaded;

    /**
     * Registers with the settings singleton so that a change to LastDiscoveryService re-enables
     * the manager.
     */
    public ReferenceFileManager() {
        policies = new ArrayList<UpdateFileChecker>();
        policies.add(new DefaultFilePolicy());
        Settings.getInstance().addListener(this);
    }

    /**
     * Loads the list first if needed, which is what makes the later mark and applyUpdateResults
     * calls work. An action matching none of the three cases is ignored.
     */
    void applyChanges(List<ManifestItem> changes) {
        if (!loaded) {
            loadReferenceFiles();
        }

        for (ManifestItem change : changes) {
            switch (change.getAction()) {
                case Add:
                    addMissingFile(change);
                    break;
                case Delete:
                    setChangeStatus(change, FileStatus.NotRequired);
                    break;
                case Update:
                    markAwaitingUpdate(change);
                    break;
            }
        }

        // Entries the manifest did not touch still have the null status they were loaded with, so
        // they are taken as current; for example, loaded A and B with one Update for A leave A
        // AwaitingUpdate and B UpToDate. Statuses already set, including Missing from an Add, are
        // kept.
        for (ReferenceFile file : files) {
            if (file.getStatus() == null || file.getStatus() == FileStatus.Unknown) {
                file.setStatus(FileStatus.UpToDate);
            }
        }
    }

    /**
     * Get a list of the current reference data files - resources, databases, etc
     */
    public List<ReferenceUpdateFile> getCurrentFiles() {
        // Get files and add them up
        List<ReferenceUpdateFile> resources = ResourceFileManager.listResources();
        List<ReferenceUpdateFile> databases = ResourceFileManager.listDatabases();
        List<ReferenceUpdateFile> launchWidgets = ResourceFileManager.listLaunchWidgets();

        // If this is visible logging then print all this out
        if (AppLog.getMinLevel().getValue() > LogLevel.Trace.getValue()) {
            Log.v(tag, AppContext.getContext().getString(R.string.business_current_resource_files));
            for (ReferenceUpdateFile file : resources) {
                Log.v(tag, AppContext.getContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
            }
            Log.v(tag, AppContext.getContext().getString(R.string.business_current_database_files));
            for (ReferenceUpdateFile file : databases) {
                Log.v(tag, AppContext.getContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
            }
            Log.v(tag, AppContext.getContext().getString(R.string.business_current_launch_widget_files));
            for (ReferenceUpdateFile file : launchWidgets) {
                Log.v(tag, AppContext.getContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
            }
        }

        // The result lists resources first, then databases, then launch widgets; the capacity is
        // their summed size.
        ArrayList<ReferenceUpdateFile> result = new ArrayList<ReferenceUpdateFile>(resources.size()
                + databases.size()
                + launchWidgets.size());
        result.addAll(resources);
        result.addAll(databases);
        result.addAll(launchWidgets);
        return result;
    }

    /**
     * Each of these three marks the entry matching the manifest item through setChangeStatus,
     * which may fill in the item's name and version while normalising it.
     */
    void markDownloading(final ManifestItem change, double ratio) {
        setChangeStatus(change, FileStatus.Downloading);
    }

    void markDownloaded(final ManifestItem change) {
        setChangeStatus(change, FileStatus.Downloaded);
    }

    void markUpdateFailed(final ManifestItem change) {
        setChangeStatus(change, FileStatus.UpdateFailed);
    }


    /**
     * Results whose file name matches no tracked entry are skipped; see findFileByName for the
     * matching order. Each matched entry changes only as applyProcessorResult allows for its
     * current status.
     */
    void applyUpdateResults(List<InstructionResult> results) throws FileNotFoundException {
        for (InstructionResult result : results) {
            //find the file that relates to the result
            ReferenceFile file = findFileByName(result.getFileName());
            if (file != null) {
                applyProcessorResult(file, result);
            }
        }
    }

    /**
     * Copy the up-to-date resources/databases into the working directory
     */
    void replaceWorkingDirectory() throws IOException {
        Log.v(tag, "Replacing working directory...");
        AppLog.log(LogLevel.Information, "Replacing working directory via delete & mkdir");

        // The listings before and after the rebuild only go to the log; they do not affect what is
        // copied.
        if (ResourceFileManager.getWorkDirectory().exists()) {
            AppLog.log(LogLevel.Information, "Working directory exists, content as follows: ");
            File[] oldFiles = ResourceFileManager.getWorkDirectory().listFiles();
            if (oldFiles != null) {
                for (File file2 : oldFiles) {
                    AppLog.log(LogLevel.Information, "Working dir old file: " + file2.getName());
                }
            } else AppLog.log(LogLevel.Information, "Working directory content was null");
        } else AppLog.log(LogLevel.Information, "Working directory does not exist!");

        // Recreate the working directory rather than overwriting its content
        boolean deleteResult = FileUtils.delete(ResourceFileManager.getWorkDirectory(), true);
        // Both results are only logged; the copy loop below runs whatever they were.
        boolean mkdirResult = ResourceFileManager.getWorkDirectory().mkdir();
        AppLog.log(LogLevel.Information,
                "Attempt to remake directory resulted in deletion: " + deleteResult + " and remake " + mkdirResult);

        // Lets the method run even when applyChanges has not loaded the list in this cycle.
        if (files == null) {
            loadReferenceFiles();
        }

        for (ReferenceFile file : files) {
            Log.v(tag, String.format("Processing file %1$s (type=%2$s, status=%3$s)", file.getName(), file.getType()==null?"":file.getType().name(), file.getStatus()==null?"":file.getStatus().name()));
            // Only entries that are UpToDate and of type Resource are copied, each from its
            // resolved resource path to the same name in the working directory; databases and
            // failed, missing or not-required entries are left out. An exception thrown by a copy
            // ends the loop and leaves later entries uncopied.
            if (file.getStatus() == FileStatus.UpToDate && file.getType() == FileType.Resource) {
                File source = ResourceFileManager.resolveResource(file.getName());
                File destination = new File(ResourceFileManager.getWorkDirectory(), file.getName());
                AppLog.log(LogLevel.Trace, "Copying file " + source + " to " + destination);
                FileUtils.copy(source, destination);
                Log.v(tag, "File copied");
            } else {
                AppLog.log(LogLevel.Trace, "Ignoring file "
                        + file.getName()
                        + " because status is "
                        + file.getStatus()
                        + " or type is "
                        + file.getType()
                );
                Log.v(tag, "Ignoring file");
            }
        }

        if (ResourceFileManager.getWorkDirectory().exists()) {
            AppLog.log(LogLevel.Information, "Post-update working directory exists, content as follows: ");
            File[] newFiles = ResourceFileManager.getWorkDirectory().listFiles();
            if (newFiles != null) {
                for (File file2 : newFiles) {
                    AppLog.log(LogLevel.Information, "Working dir new file: " + file2.getName());
                }
            } else AppLog.log(LogLevel.Information, "Post-update working directory content was null");
        } else AppLog.log(LogLevel.Information, "Post-update working directory does not exist!");
    }

    /**
     * Each entry takes name, version, kind and timestamp from its record and has no status until
     * applyChanges sets one.
     */
    private void loadReferenceFiles() {
        List<Record> resources = ResourceFileManager.listAllResources();
        files = new ObservableList<ReferenceFile>();
        for (Record file : resources) {
            files.add(new ReferenceFile(file.getName(), file.getVersion(), file.getKind(), file.getTimestamp()));
        }

        unmodifiableFiles = Collections.unmodifiableCollection(files);
        loaded = true;
    }

    /**
     * With no version on the item, every entry whose name equals the item's file name with its
     * version stripped is marked, skipping only NotRequired; with a version, only the first entry
     * matching the item's name and version is marked, skipping NotRequired and NotRequiredInUse.
     * The item is not normalised here, so the versioned branch uses getName as the manifest
     * supplied it.
     */
    private void markAwaitingUpdate(ManifestItem change) {
        if (StringUtils.isNullOrEmpty(change.getVersion())) {
            String fileName = ResourceFileManager.stripVersion(change.getFileName());

            for (ReferenceFile file : files) {
                if (file.getName().equalsIgnoreCase(fileName) && file.getStatus() != FileStatus.NotRequired) {
                    file.setStatus(FileStatus.AwaitingUpdate);
                }
            }
        } else {
            // find the file by name + version
            ReferenceFile file = findFileByVersion(change.getName(), change.getVersion());

            if (file != null && (file.getStatus() != FileStatus.NotRequired) && (file.getStatus() != FileStatus.NotRequiredInUse)) {
                file.setStatus(FileStatus.AwaitingUpdate);
            }
        }
    }

    /**
     * A null or empty version matches on name alone, giving the first entry with that name
     * whatever its version; both comparisons ignore case.
     */
    private ReferenceFile findFileByVersion(final String fileName, final String version) {
        if (StringUtils.isNullOrEmpty(version)) {
            return CollectionUtils.first(files, new Predicate<ReferenceFile, Boolean>() {
                @Override
                public Boolean evaluate(ReferenceFile file) {
                    return file.getName().equalsIgnoreCase(fileName);
                }
            });
        } else {
            return CollectionUtils.first(files, new Predicate<ReferenceFile, Boolean>() {
                @Override
                public Boolean evaluate(ReferenceFile file) {
                    return file.getName().equalsIgnoreCase(fileName)
                            && file.getVersion().equalsIgnoreCase(version);
                }
            });
        }
    }

    /**
     * Lookup order: exact name; then, only for a name ResourceFileManager treats as versioned, the
     * stripped name together with its version; and last the stripped name with any version. So a
     * result naming a versioned file whose version differs from the tracked entry's still lands on
     * that entry through the final step.
     */
    private ReferenceFile findFileByName(final String fileName) {
        ReferenceFile file = CollectionUtils.first(files, new Predicate<ReferenceFile, Boolean>() {
            @Override
            public Boolean evaluate(ReferenceFile file) {
                return file.getName().equalsIgnoreCase(fileName);
            }
        });

        if (file == null && ResourceFileManager.isVersionedName(fileName)) {
            String version = ResourceFileManager.getVersion(fileName);
            final String unversionedName = ResourceFileManager.stripVersion(fileName);

            file = findFileByVersion(unversionedName, version);

            if (file == null) {
                file = CollectionUtils.first(files, new Predicate<ReferenceFile, Boolean>() {
                    @Override
                    public Boolean evaluate(ReferenceFile file) {
                        return file.getName().equalsIgnoreCase(unversionedName);
                    }
                });
            }
        }

        return file;
    }

    /**
     * Adds a new entry marked Missing with no timestamp; there is no check for an existing entry,
     * so a repeated Add item gives a second entry with the same name.
     */
    private void addMissingFile(ManifestItem change) {
        normaliseChange(change);
        ReferenceFile file = new ReferenceFile(change.getName(), change.getVersion(), change.getFileType(), null);
        file.setStatus(FileStatus.Missing);
        files.add(file);
    }

    /**
     * Changes the item in place, and only when it has no name. Binary and Archive items take the
     * whole file name as their name with an empty version; other types are split into base name
     * and version by ResourceFileManager.
     */
    private static void normaliseChange(ManifestItem change) {
        if (StringUtils.isNullOrEmpty(change.getName())) {
            if (change.getFileType() == FileType.Binary || change.getFileType() == FileType.Archive) {
                change.setName(change.getFileName());
                change.setVersion("");
            } else {
                change.setName(ResourceFileManager.stripVersion(change.getFileName()));
                change.setVersion(ResourceFileManager.getVersion(change.getFileName()));
            }
        }
    }

    /**
     * Tries name and version first, then the first entry with that name regardless of version; if
     * neither matches, nothing changes.
     */
    private void setChangeStatus(ManifestItem change, FileStatus status) {
        normaliseChange(change);

        // check version as well
        ReferenceFile file = findFileByVersion(change.getName(), change.getVersion());

        if (file == null) {
            // file and version not found, drop back to version agnostic search
            ReferenceFile agnosticFile = findFileByVersion(change.getName(), "");

            if (agnosticFile != null) {
                //found agnostic file, update status
                agnosticFile.setStatus(status);
            }
        } else {
            file.setStatus(status);
        }
    }

    /**
     * Two cases act: a Downloaded entry with a deleteforreplace or move result becomes UpToDate
     * with refreshed timestamp and version, or UpdateFailed; a NotRequired entry with a delete
     * result is removed from the list on success, or marked NotRequiredInUse when the delete
     * failed. Every other combination of status and command leaves the entry as it is.
     */
    private void applyProcessorResult(ReferenceFile file, InstructionResult result) throws FileNotFoundException {
        if (file.getStatus() == FileStatus.Downloaded) {
            if (result.getCommand() == "deleteforreplace" || result.getCommand() == "move") {
                if (result.getStatus() == ResultStatus.Succeeded) {
                    //mark as up to date and refresh last modified and version
                    file.setStatus(FileStatus.UpToDate);
                    refreshFileInfo(file);
                } else {
                    file.setStatus(FileStatus.UpdateFailed);
                }
            }
        } else if (file.getStatus() == FileStatus.NotRequired) {
            if (result.getCommand() == "delete") {
                if (result.getStatus() == ResultStatus.Succeeded) {
                    files.remove(file);
                } else {
                    file.setStatus(FileStatus.NotRequiredInUse);
                }
            }
        }
    }

    /**
     * Re-reads the stored record so the entry reflects the file now on disk, using the setters so
     * listeners hear of the new timestamp and version.
     */
    private void refreshFileInfo(ReferenceFile file) throws FileNotFoundException {
        // we need to get updated info from resources
        Record resourceFile = null;

        if (file.getType() != FileType.Binary) {
            resourceFile = ResourceFileManager.getResourceFile(file.getName(), file.getType());
        }
        file.setLastModifiedAt(resourceFile.getTimestamp());
        file.setVersion(resourceFile.getVersion());
    }

    /**
     * Drops the cached list of reference files so the next update re-reads them from disk
     */
    public void invalidate() {
        loaded = false;
        files = null;
        unmodifiableFiles = null;
    }

    public void setEnabled(boolean enabled) {
        ReferenceFileManager.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public void addPolicy(UpdateFileChecker policy) {
        policies.add(policy);
    }


    /**
     * Returns the live list, so changes a caller makes to it are seen by this manager.
     */
    public List<UpdateFileChecker> getPolicies() {
        return policies;
    }

    @Override
    public void onSettingChanged(SettingChangedEvent e) {
        // Only this key re-enables the manager; no setting disables it here.
        if (e.getKey().equals("LastDiscoveryService")) {
            setEnabled(true);
        }
    }

    /**
     * Deletes the entries listed directly in the resources, databases and working directories,
     * then drops the cached list as invalidate does. File.delete does not remove a non-empty
     * subdirectory, so nested content can remain.
     */
    public void clearFiles() {
        // clear down the resources directory
        if (ResourceFileManager.getResourcesDirectory().exists()) {
            File[] toDelete = ResourceFileManager.getResourcesDirectory().listFiles();
            for (File f : toDelete) {
                f.delete();
            }
        }

        // clear down the databases directory
        if (ResourceFileManager.getDatabasesDirectory().exists()) {
            File[] toDelete = ResourceFileManager.getDatabasesDirectory().listFiles();
            for (File f : toDelete) {
                f.delete();
            }
        }


        // clear down the workdirectory directory
        if (ResourceFileManager.getWorkDirectory().exists()) {
            File[] toDelete = ResourceFileManager.getWorkDirectory().listFiles();
            for (File f : toDelete) {
                f.delete();
            }
        }

        loaded = false;
        files = null;
        unmodifiableFiles = null;
    }

    /**
     * Built-in checker added first to every manager: it accepts every file and reports itself
     * inactive and optional.
     */
    private class DefaultFilePolicy extends UpdateFileChecker {
        @Override
        public boolean accepts(FileType type, String name) {
            return true;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean rejects(FileType type, String name) {
            // && binds tighter than ||, so this rejects a Database whose whole name is .sdf, or a
            // file of any type whose whole name is .dll or .formula, ignoring case.
            return type == FileType.Database && name.equalsIgnoreCase(".sdf")
                    || name.equalsIgnoreCase(".dll")
                    || name.equalsIgnoreCase(".formula");
        }

        @Override
        public boolean isOptional() {
            return true;
        }

    }
}
