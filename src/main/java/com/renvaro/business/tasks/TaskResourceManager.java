/*
 * Keeps an in-memory record of task resources and downloads each one from the server in fixed-size
 * chunks into a partial file, which allows resuming from whole chunks already on disk. The
 * finished bytes are Base64-encoded and written through EncryptedFileStore into the final folder.
 * Listeners are told of state and progress changes through notifyResourceChanged. downloadResource
 * and purgeUnusedResources both lock on the singleton. A download ends by calling the purge, which
 * deletes unused downloaded files when the folder passes 50 MiB or an age limit is configured.
 */
package com.renvaro.business.tasks;

import android.content.Context;
import android.util.Base64;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.business.R;
import com.renvaro.business.notifications.NotificationHelper;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.DownloadTaskResourceDataRequest;
import com.renvaro.business.requests.DownloadTaskResourceLengthRequest;
import com.renvaro.business.settings.Settings;
import com.renvaro.common.Event;
import com.renvaro.common.FileUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The single Instance constant makes this a process-wide singleton, so the resource list and
 * listeners are shared by every caller.
 */
public enum TaskResourceManager {
    Instance;

    /**
     * 128 KiB per data request; it is also the unit that decides whether a leftover partial file
     * can be resumed.
     */
    private static final int MAX_BYTES_PER_REQUEST = 131072;

    /**
     * One entry per resource name, added by getResource and never removed here; a purged resource
     * stays listed, reset to NotDownloaded.
     */
    private List<TaskResourceInfo> mResources = new ArrayList<TaskResourceInfo>();
    private ResourceListenerNotifier mListeners = new ResourceListenerNotifier();

    /**
     * Both folders are cached statically after their first lookup and are created if they are
     * absent.
     */
    private static File mTaskResourcesDirectory;
    private static File mPartialDownloadsDirectory;

    public static File getTaskResourcesDirectory() {
        if (mTaskResourcesDirectory == null) {
            mTaskResourcesDirectory = new File(AppContext.getDataDirectory(), "TaskResources");
            if (!mTaskResourcesDirectory.exists()) {
                mTaskResourcesDirectory.mkdir();
            }
        }
        return mTaskResourcesDirectory;
    }

    /**
     * Half-finished downloads live in their own folder, so the final folder only ever receives
     * fully assembled files.
     */
    public static File getPartialDownloadsDirectory() {
        if (mPartialDownloadsDirectory == null) {
            mPartialDownloadsDirectory = new File(AppContext.getDataDirectory(), "TaskResourcesPartialDownloads");
            if (!mPartialDownloadsDirectory.exists()) {
                mPartialDownloadsDirectory.mkdir();
            }
        }
        return mPartialDownloadsDirectory;
    }

    /**
     * Linear search by name that adds a new entry when none matches, so callers always get a
     * non-null entry and no name appears twice through this path.
     */
    public TaskResourceInfo getResource(String resourceName) {
        for (TaskResourceInfo resource : mResources) {
            if (resource.getResourceName().equals(resourceName)) {
                return resource;
            }
        }

        TaskResourceInfo resource = new TaskResourceInfo(resourceName);
        mResources.add(resource);
        return resource;
    }

    /**
     * Runs the whole download on the calling thread while holding the instance lock, including
     * 10-second retry sleeps, so other downloads and purges wait. A resource in any state other
     * than NotDownloaded is not fetched again; only its file's modified time is refreshed.
     */
    public void downloadResource(String resourceName) {
        synchronized (this) {
            TaskResourceInfo resource = getResource(resourceName);

            if (resource.getState().equals(ResourceState.NotDownloaded)) {
                AppLog.log(LogLevel.Information, "Requesting task resource: " + resourceName);

                // The resource is marked Downloading before any network work, so listeners see the
                // change and a repeated call for it skips the download.
                resource.setState(ResourceState.Downloading);
                resource.setProgress(0);
                notifyResourceChanged(resource);

                DownloadTaskResourceLengthRequest lengthRequest = null;
                DownloadTaskResourceDataRequest dataRequest = null;
                FileOutputStream partialOutputStream = null;
                try {
                    // Names that canonicalize outside either folder, such as "../x", are rejected;
                    // the thrown IOException lands in the catch block, which resets the state and
                    // shows the failure notification.
                    if (!isWithinDirectory(getPartialDownloadsDirectory(), resourceName)
                            || !isWithinDirectory(getTaskResourcesDirectory(), resourceName)) {
                        throw new IOException("Invalid task resource name: " + resourceName);
                    }
                    lengthRequest = new DownloadTaskResourceLengthRequest(resourceName);
                    // The loop repeats only for transient failures of the length request; success,
                    // cancellation and fault errors all end it.
                    boolean retryDownload = true;
                    while (retryDownload) {
                        // The outcome is checked straight after send2 returns, so the request must
                        // be finished by then.
                        CommsScheduler.Instance.send2(lengthRequest);
                        if (lengthRequest.isCancelled()) {
                            AppLog.log(LogLevel.Information, "Task resource download cancelled: " + resourceName);
                            retryDownload = false;
                            resource.setState(ResourceState.NotDownloaded);
                            resource.setProgress(0);
                            notifyResourceChanged(resource);
                        } else if (lengthRequest.isSucceeded()) {
                            File partialFile = new File(getPartialDownloadsDirectory(), resourceName);
                            // A leftover partial file is kept only if its size is a whole multiple
                            // of the chunk size. For example, 262144 bytes resumes at chunk 2,
                            // while 200000 bytes is deleted and the download restarts from zero.
                            if (partialFile.exists() && partialFile.length() % TaskResourceManager.MAX_BYTES_PER_REQUEST != 0) {
                                partialFile.delete();
                            }

                            if (!partialFile.exists()) {
                                partialFile.createNewFile();
                            }

                            // Opened in append mode so new chunks follow any resumed data.
                            partialOutputStream = new FileOutputStream(partialFile, true);

                            // confirm length of resource
                            int length = lengthRequest.getLength();

                            // determine number of chunks
                            int numChunks = length / TaskResourceManager.MAX_BYTES_PER_REQUEST + 1;

                            // check if we already have some data
                            int startChunk = (int) partialFile.length() / TaskResourceManager.MAX_BYTES_PER_REQUEST;
                            // Example: length 300000 gives numChunks 300000/131072+1 = 3; a
                            // partial file of 131072 bytes gives startChunk 1 and a progress of
                            // 131072*100/300000 = 43%.
                            if (startChunk > 0) {
                                resource.setProgress((int)(partialFile.length() * 100 / length));
                                notifyResourceChanged(resource);
                            }

                            for (int chunkIndex = startChunk; chunkIndex < numChunks; chunkIndex++) {
                                // Every chunk except the last asks for 131072 bytes, and the last
                                // asks for the remainder: 300000 - 2*131072 = 37856. When the
                                // length is an exact multiple, such as 262144, the remainder is 0.
                                int chunkLength = (chunkIndex == numChunks - 1) ? length - TaskResourceManager.MAX_BYTES_PER_REQUEST * chunkIndex : TaskResourceManager.MAX_BYTES_PER_REQUEST;
                                // The byte offset is chunkIndex times the chunk size, matching the
                                // position where the append stream writes.
                                dataRequest = new DownloadTaskResourceDataRequest(resourceName, chunkIndex * TaskResourceManager.MAX_BYTES_PER_REQUEST, chunkLength);
                                AppLog.log(LogLevel.Information, "Downloading task resource: " + resourceName + ", block " + (chunkIndex + 1) + " of " + numChunks);

                                CommsScheduler.Instance.send2(dataRequest);

                                // A cancelled chunk discards the partial file, so nothing is
                                // resumed later. This return still runs the finally block but
                                // skips the purge at the end of the method.
                                if (dataRequest.isCancelled()) {
                                    AppLog.log(LogLevel.Information, "Task resource download cancelled: " + resourceName);
                                    resource.setState(ResourceState.NotDownloaded);
                                    resource.setProgress(0);
                                    notifyResourceChanged(resource);
                                    partialFile.delete();
                                    return;
                                } else if (dataRequest.isSucceeded()) {
                                    partialOutputStream.write(dataRequest.getData());
                                    // Progress is taken from the partial file's size on disk after
                                    // the write, not from a running counter.
                                    resource.setProgress((int) (partialFile.length() * 100 / length));
                                    notifyResourceChanged(resource);
                                } else {
                                    // Fault exceptions count as permanent: the partial data is
                                    // deleted and a failure notification is shown. Any other error
                                    // waits and retries the same chunk.
                                    if (dataRequest.getException() instanceof FaultException || dataRequest.getException() instanceof ServiceFaultException) {
                                        AppLog.log(LogLevel.Error, dataRequest.getException(), "Error downloading task resource: " + resourceName);
                                        resource.setState(ResourceState.NotDownloaded);
                                        resource.setProgress(0);
                                        notifyResourceChanged(resource);
                                        partialFile.delete();

                                        Context context = AppContext.getContext();
                                        NotificationHelper.show(65285,
                                                new DownloadResourceFailedNotification(context, context.getString(R.string.business_failed_to_download_task_resource, resource.getResourceName())));
                                        return;
                                    } else {
                                        AppLog.log(LogLevel.Warning, dataRequest.getException(), "Error downloading task resource: " + resourceName + ", retrying in 10 seconds...");
                                        Thread.sleep(10000);
                                        // This cancels the loop's increment so the same chunk is
                                        // requested again; there is no retry limit.
                                        chunkIndex--;
                                    }
                                }
                            }

                            // Once all chunks are written, the whole partial file is read into
                            // memory and Base64-encoded. It is then stored encrypted under the
                            // same name in the final folder, and the partial file is deleted.
                            retryDownload = false;
                            File resourceFile = new File(getTaskResourcesDirectory(), resourceName);
                            EncryptedFileStore.writeFile(Base64.encodeToString(FileUtils.readBytes(partialFile), Base64.DEFAULT), resourceFile);
                            partialFile.delete();
                            resource.setState(ResourceState.Downloaded);
                            resource.setProgress(100);
                            notifyResourceChanged(resource);
                            AppLog.log(LogLevel.Information, "Downloaded task resource: " + resourceName);
                        } else if (lengthRequest.getException() instanceof FaultException || lengthRequest.getException() instanceof ServiceFaultException) {
                            retryDownload = false;
                            AppLog.log(LogLevel.Error, lengthRequest.getException(), "Error downloading task resource: " + resourceName);
                            resource.setState(ResourceState.NotDownloaded);
                            resource.setProgress(0);
                            notifyResourceChanged(resource);

                            Context context = AppContext.getContext();
                            NotificationHelper.show(65285,
                                    new DownloadResourceFailedNotification(context, context.getString(R.string.business_failed_to_download_task_resource, resource.getResourceName())));
                        } else {
                            // Any other length failure sleeps and repeats the loop, which sends
                            // the same length request again.
                            AppLog.log(LogLevel.Warning, lengthRequest.getException(), "Error downloading task resource: " + resourceName + ", retrying in 10 seconds...");
                            Thread.sleep(10000);
                        }
                    }
                } catch (Throwable ex) {
                    AppLog.log(LogLevel.Error, ex, "Error downloading task resource: " + resourceName);
                    resource.setState(ResourceState.NotDownloaded);
                    resource.setProgress(0);
                    notifyResourceChanged(resource);

                    Context context = AppContext.getContext();
                    NotificationHelper.show(65285,
                            new DownloadResourceFailedNotification(context, context.getString(R.string.business_failed_to_download_task_resource, resource.getResourceName())));
                } finally {
                    // Closing in finally runs on every exit path, including the early returns
                    // inside the chunk loop.
                    if (lengthRequest != null) {
                        lengthRequest.close();
                    }
                    if (dataRequest != null) {
                        dataRequest.close();
                    }
                    if (partialOutputStream != null) {
                        try {
                            partialOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else if (isWithinDirectory(getTaskResourcesDirectory(), resourceName)) {
                // Refreshing the modified time marks the file as recently used, which keeps it out
                // of the age-based purge for longer.
                File file = new File(getTaskResourcesDirectory(), resourceName);
                file.setLastModified(new Date().getTime());
            }
        }
        // Runs after the lock is released, and it takes the lock again itself; it is reached on
        // success and on length-request failures, but not after the early returns.
        purgeUnusedResources();
    }

    /**
     * Accepts a name only if its canonical path lies strictly inside the directory. The added
     * separator rejects a name that resolves to the directory itself, and an I/O error counts as
     * outside.
     */
    private static boolean isWithinDirectory(File directory, String name) {
        try {
            String base = directory.getCanonicalPath();
            String target = new File(directory, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * No event is created when nobody is listening; the event carries the manager as its source
     * and the resource entry as its payload.
     */
    private void notifyResourceChanged(TaskResourceInfo resource) {
        if (mListeners.hasListeners()) {
            Event<TaskResourceInfo> event = new Event<TaskResourceInfo>(this, resource);
            mListeners.fire(event);
        }
    }

    /**
     * Only entries recorded in the resource list are considered; files on disk with no entry are
     * counted in the size but are never deleted. Resources referenced by any loaded task are kept.
     * The remaining Downloaded ones are sorted oldest first and deleted if they are older than the
     * configured number of days, or while the folder is still over the size limit.
     */
    public void purgeUnusedResources() {
        synchronized (this) {
            try {
                int folderSize = 0;
                // If the folder cannot be listed, listFiles returns null and the resulting
                // exception ends the purge through the catch block.
                for (File f : getTaskResourcesDirectory().listFiles()) {
                    folderSize += f.length();
                }

                long FOLDER_SIZE_BYTES = 50 * 1024 * 1024;
                // A setting of -1, the default, turns the age limit off, so only the size limit
                // can trigger a purge.
                int purgeDays = Settings.getInstance().getInt2("Delete Unused Task Resources After Days", -1);
                if (folderSize > FOLDER_SIZE_BYTES || purgeDays != -1) {
                    Set<String> allInUseResources = new HashSet<String>();

                    // in use
                    TaskManager tm = new TaskManager();
                    for (TaskRecord task : tm.getLoadedTasks()) {
                        for (String resourceName : task.getPrimaryWorkingTask().getTaskData().getResourceNames()) {
                            allInUseResources.add(resourceName);
                        }
                    }

                    List<TaskResourceInfo> availableTaskResourcesForPurging = new ArrayList<TaskResourceInfo>();
                    for (TaskResourceInfo resource : mResources) {
                        if (resource.getState().equals(ResourceState.Downloaded) && !allInUseResources.contains(resource.getResourceName())) {
                            File resourceFile = new File(getTaskResourcesDirectory(), resource.getResourceName());
                            // The age comes from the file's modified time, which downloadResource
                            // refreshes whenever an already-present resource is requested.
                            resource.setDate(new Date(resourceFile.lastModified()));
                            availableTaskResourcesForPurging.add(resource);
                        }
                    }

                    // Compares whole seconds in ascending order, so the least recently used files
                    // come first.
                    Collections.sort(availableTaskResourcesForPurging, new Comparator<TaskResourceInfo>() {
                        @Override
                        public int compare(TaskResourceInfo lhs, TaskResourceInfo rhs) {
                            return (int) (lhs.getDate().getTime() / 1000 - rhs.getDate().getTime() / 1000);
                        }
                    });

                    // With purgeDays at -1 this date falls one day ahead, but it is unused because
                    // the condition below checks purgeDays first.
                    DateTime purgeAfter = new DateTime().minusDays(purgeDays);
                    for (TaskResourceInfo resource : availableTaskResourcesForPurging) {
                        // The size check uses the running total, which shrinks after each
                        // deletion. Example: a 60 MiB folder whose oldest unused files are 8 MiB
                        // and 5 MiB drops to 52 MiB, then 47 MiB, and the size-driven deletion
                        // stops there.
                        if ((purgeDays != -1 && resource.getDate().getTime() < purgeAfter.getMillis()) || folderSize > FOLDER_SIZE_BYTES) {
                            AppLog.log(LogLevel.Information, "Purging task resource : " + resource.getResourceName());

                            // The state is reset and listeners are told before the file is
                            // removed.
                            resource.setState(ResourceState.NotDownloaded);
                            resource.setProgress(0);
                            notifyResourceChanged(resource);

                            if (isWithinDirectory(getTaskResourcesDirectory(), resource.getResourceName())) {
                                File resourceFile = new File(getTaskResourcesDirectory(), resource.getResourceName());
                                folderSize -= resourceFile.length();

                                resourceFile.delete();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Errors are only logged, so any deletions already made stand and the rest are
                // skipped.
                AppLog.log(LogLevel.Error, e, "Error purging task resources");
            }
        }
    }
}
