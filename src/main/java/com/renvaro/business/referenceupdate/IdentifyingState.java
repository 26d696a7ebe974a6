/*
 * Works out which reference files an update must touch and moves the update session on. process
 * prepares the download directory, drops any old Manifest.xml and may refresh the working
 * directory, then identifyFiles asks for a manifest for this platform and the files currently
 * held. A successful answer is filtered through the file manager's checker rules; what remains is
 * written to Manifest.xml, applied to the manager and handed to RetrievalState, or the session
 * goes straight to DeployedState when nothing is left. Cancellation, recoverable comms errors and
 * other failures each select their own state, and any throwable from process's steps becomes a
 * FailedState.
 */
package com.renvaro.business.referenceupdate;

import android.content.Context;
import android.util.Xml;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.ReferenceFilteredDownload;
import com.renvaro.common.FileUtils;
import com.renvaro.common.StringUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

final class IdentifyingState extends UpdateState {
    /**
     * Sent together with the current file list in the filtered download request.
     */
    private static String PLATFORM_NAME = "Android";
    /**
     * Cached on first use by getManifestFile; being static, it is shared by all instances and
     * stays tied to the download directory as it was at that moment.
     */
    private static File manifestFile;

    private String description;

    @Override
    public String getDescription() {
        // The localized text is looked up once and cached; an empty cached value is treated like
        // null and looked up again.
        if (StringUtils.isNullOrEmpty(description)) {
            Context context = AppContext.getContext();
            description = context.getString(R.string.business_identifying_updates);
        }
        return description;
    }

    private static File getManifestFile() {
        if (manifestFile == null) {
            manifestFile = new File(UpdateContext.getDownloadDirectory(), "Manifest.xml");
        }
        return manifestFile;
    }

    @Override
    public boolean process(UpdateContext context) {
        try {
            if (UpdateContext.getDownloadDirectory().exists()) {
                // Removing the previous manifest means that if this run fails before
                // writeManifestFile, no stale Manifest.xml from an earlier run is left behind.
                if (getManifestFile().exists()) {
                    // clear old manifest file
                    getManifestFile().delete();
                }
            } else {
                // create the root directory if this is a first time download.
                UpdateContext.getDownloadDirectory().mkdir();
            }

            // Refresh the working directory when the integrity check asks for it.
            if (ReferenceDataChecker.checkIntegrity()) {
                ReferenceDataChecker.refreshWorkingDirectory();
            }
            identifyFiles(context);
        } catch (Throwable error) {
            // Catching Throwable turns any error from directory setup, the integrity check or
            // identifyFiles into a failed session; process still returns true from the base class
            // afterwards.
            context.setState(new FailedState(R.string.business_error_identifying_reference_update_files, error, this));
        }
        return super.process(context);
    }

    private void identifyFiles(UpdateContext context) throws IOException {
        List<ReferenceUpdateFile> currentFiles = context.getManager().getCurrentFiles();
        ReferenceFilteredDownload download = new ReferenceFilteredDownload(PLATFORM_NAME, currentFiles); // Request that the service builds a manifest,

        try {

            // Once send2 returns, the download's flags are tested in a fixed order: cancelled,
            // then succeeded, then recoverable error, with any other outcome treated as failure.
            CommsScheduler.Instance.send2(download);
            if (download.isCancelled()) {
                context.setState(new CancelledState());
            } else if (download.isSucceeded()) {
                List<UpdateFileChecker> policies = context.getFileManager().getPolicies();
                // The result is copied so that the iterator removals below change only this list,
                // not the list held by the download.
                List<ManifestItem> results = new ArrayList<>(download.getResult());

                for (Iterator<ManifestItem> i = results.iterator(); i.hasNext(); ) {
                    ManifestItem item = i.next();
                    boolean remove = false;
                    // Rules are matched against the base name from FileUtils.getName, not the full
                    // path given in the manifest.
                    String fileName = FileUtils.getName(item.getFileName());
                    if (policies.size() > 0) {
                        // with respect to update rules
                        UpdateFileChecker[] rules = policies.toArray(new UpdateFileChecker[]{});
                        for (UpdateFileChecker checker : rules) {
                            if (checker.isActive() && !checker.accepts(item.getFileType(), fileName)) {
                                remove = true;
                                break;
                            }
                            if (checker.isOptional() && checker.rejects(item.getFileType(), fileName)) {
                                remove = true;
                                break;
                            }
                        }
                    }
                    if (remove) {
                        i.remove();
                    }
                }
                processFiles(context, results); // proceed to processing each file in the manifest,
            } else if (download.isExceptionRecoverable()) {
                context.enterCommsError(this); // no connection, return to the dashboard,
            } else {
                context.setState(new FailedState(R.string.business_error_identifying_reference_update_files,
                        download.getException(), this)); // or mark us as failed
            }
        } finally {
            // The request is closed in every case, including when an exception leaves
            // identifyFiles.
            download.close();
        }
    }

    private void processFiles(UpdateContext context, List<ManifestItem> results) throws IOException {
        // A null or empty list skips writing the manifest and applying changes to the manager.
        if (results == null || results.size() <= 0) {
            context.setState(new DeployedState()); // No further work required, return the the deployed state,
            return;
        }

        // Store the files for future reference,
        writeManifestFile(results);

        // apply the changes before the files are retrieved
        context.getManager().applyChanges(results);

        // Proceed to retrieving the instructions
        context.setState(new RetrievalState(results));
    }

    /**
     * The whole XML document is built in memory first, and Manifest.xml is opened only after
     * serialization succeeds, so a serializer error never truncates or half-writes the file.
     */
    private void writeManifestFile(List<ManifestItem> results) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        FileOutputStream stream = null;
        try {
            XmlSerializer serializer = createSerializer(byteStream);
            serializer.startTag(null, "Manifest");
            for (ManifestItem result : results) {
                writeManifestItem(serializer, result);
            }
            serializer.endTag(null, "Manifest");
            serializer.flush();
            stream = new FileOutputStream(getManifestFile());
            stream.write(byteStream.toByteArray());
        } finally {
            byteStream.close();
            if (stream != null) {
                stream.close();
            }
        }
    }

    private XmlSerializer createSerializer(OutputStream stream) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(stream, "UTF-8");
        serializer.startDocument("UTF-8", false);
        return serializer;
    }

    private void writeManifestItem(XmlSerializer serializer, ManifestItem item) throws IOException {
        // Each item becomes one empty ManifestItem element: sizes as decimal strings, file type
        // and action as enum constant names, compressed as "true" or "false", and the checksum as
        // given.
        serializer.startTag(null, "ManifestItem");
        serializer.attribute(null, "fileName", item.getFileName());
        serializer.attribute(null, "fileSize", Integer.toString(item.getFileSize()));
        serializer.attribute(null, "transportSize", Integer.toString(item.getTransportSize()));
        serializer.attribute(null, "fileType", item.getFileType().name());
        serializer.attribute(null, "action", item.getAction().name());
        serializer.attribute(null, "compressed", Boolean.toString(item.isCompressed()));
        serializer.attribute(null, "checksum", item.getChecksum());
        serializer.endTag(null, "ManifestItem");
        // Every written item is also traced with its action, type and file name through a
        // localized format string.
        AppLog.log("ReferenceUpdate.IdentificationState", LogLevel.Trace, String.format(
                AppContext.getContext().getString(R.string.business_manifest_item), item.getAction(), item.getFileType(), item.getFileName()));
    }
}
