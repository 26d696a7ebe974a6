/*
 * Downloads the files a manifest calls for, writes the resulting file operations to
 * Instructions.txt and hands the session to DeployFromFile. process drives downloadItems, which on
 * first entry builds a queue where deletions become completed operations at once and additions and
 * updates wait to be fetched, with small files optionally merged into one archive item. Each item
 * is fetched by downloadItem; if the download throws ArchivesNotSupportedException, the archive is
 * broken back into its members at the tail of the queue. Byte and file counts are kept in step
 * across the constructor, consolidation, expansion and progress events, and feed getDescription
 * and the session's progress status. close shuts the download in flight, which downloadItem
 * reports as cancellation.
 */
package com.renvaro.business.referenceupdate;

import android.content.Context;
import android.util.Log;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.ChecksumVerifier;
import com.renvaro.common.Event;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.CompositeManifestItem;
import com.renvaro.services.referencedata.ManifestItem;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class RetrievalState extends UpdateState implements Observable, ProgressListener, java.io.Closeable {
    /**
     * Static and cached on first use by getInstructionsFile, so every instance shares one path.
     */
    private static File instructionsFile;

    private boolean closed = false;
    private List<ManifestItem> items;
    /**
     * Sum of transport sizes over the whole queue; both are adjusted when items are merged into or
     * split out of an archive, and bytesRemaining falls with each progress event.
     */
    private int totalBytes, bytesRemaining;
    /**
     * Operations in the order they will be written as instructions: deletions first from
     * buildQueue, then each finished download.
     */
    private ArrayList<FileOperation> completedRequests;
    private ChangeDispatcher listeners = new ChangeDispatcher();
    private UpdateContext session;
    /**
     * Bytes still expected for currentItem, starting from its file size and lowered by progress
     * events.
     */
    private int currentItemRemaining;
    private ManifestItem currentItem;
    private FileDownload currentRequest;
    /**
     * Null until buildQueue runs; a non-null queue marks a resumed call to downloadItems.
     */
    private LinkedList<ManifestItem> pendingItems;
    private ChecksumVerifier checksumVerifier;

    public RetrievalState(List<ManifestItem> items) {
        completedRequests = new ArrayList<FileOperation>();
        this.items = items;
        for (ManifestItem item : this.items) {
            this.totalBytes += item.getTransportSize();
        }
        this.bytesRemaining = this.totalBytes;
    }

    @Override
    public String getDescription() {
        Context context = AppContext.getContext();
        // Without a current item, -1 steers the description to the plain downloading text.
        int totalFileSize = (currentItem == null) ? -1 : currentItem.getFileSize();

        if (this.totalBytes == 0) {
            return context.getString(R.string.business_downloading_complete);
        }
        if (totalFileSize <= 0) {
            return context.getString(R.string.business_downloading);
        }
        // The long arithmetic avoids int overflow for large files; for example a 2000 byte file
        // with 500 bytes left gives (2000 - 500) * 100 / 2000 = 75 percent.
        long percentComplete = ((long) totalFileSize - this.currentItemRemaining) * 100L / totalFileSize;
        return String.format(context.getString(R.string.business_downloading), percentComplete);
    }

    @Override
    public void updateProgress(UpdateProgress status) {
        status.setBytesTotal(this.totalBytes);
        status.setBytesRemaining(this.totalBytes - this.bytesRemaining);
        if (this.currentItem != null) {
            status.setStatusText(this.currentItem.getFileName());
            status.setBytesDone(this.currentItem.getFileSize());
            status.setBytesExpected(this.currentItemRemaining);
        } else {
            status.setStatusText(null);
            status.setBytesDone(-1L);
        }
    }

    @Override
    public boolean process(UpdateContext session) {
        try {
            this.session = session;
            downloadItems(); // Proceed to download all of the required supporting files & docs,
            writeInstructions(); // creating a set of instructions to allow for a more simple & robust resume,
            session.setState(new DeployFromFile(getInstructionsFile())); // proceed to extracting the downloaded files from the instruction file,
        } catch (DownloadFailedException downloadError) {
            // A retryable failure passes this same state to enterCommsError; its queue and current
            // item stay in place, so processing it again takes the resume branch of downloadItems.
            if (downloadError.getRetryable()) {
                this.session.enterCommsError(this); // no connection, return to the dashboard,
            } else {
                // currentRequest is cleared after each successful download, so here it names the
                // item whose download failed.
                if (currentRequest != null) {
                    this.session.getManager().markUpdateFailed(currentRequest.getItem());
                }
                session.setState(new FailedState(
                        AppContext.getContext().getString(R.string.business_failed_to_download_file),
                        downloadError, this)); // or mark us as failed
            }
        } catch (DownloadCancelledException cancelEx) {
            AppLog.log("ReferenceUpdate.RetrievalState", LogLevel.Error, cancelEx);
            this.session.setState(new CancelledState());
        } catch (Throwable error) {
            AppLog.log("ReferenceUpdate.RetrievalState", LogLevel.Error, error);
            if (currentRequest != null) {
                this.session.getManager().markUpdateFailed(currentRequest.getItem());
            }
            this.session.setState(new FailedState(R.string.business_error_retrieving_file, error, this));
        }
        return super.process(session);
    }

    private void downloadItems() throws DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException,
            NoSuchAlgorithmException {
        // get the execution queue
        if (this.pendingItems == null) {
            buildQueue();
        } else {
            // we've been called in again, after a comms break - we'll retry the current item, and start with the
            // pending queue
            Log.v("1stTouch.ReferenceUpdate.RetrievalState",
                    "Reference Update :: Continuing from a previously failed download");
            // On resume the interrupted item is fetched again before the remaining queue.
            if (this.currentItem != null) {
                downloadItem(this.currentItem);
            }
        }
        // The batch flag is set for the length of the loop and cleared in finally, even when a
        // download throws.
        CommsScheduler.Instance.setBatchActivity(this, true);
        try {
            while (this.pendingItems.peek() != null) {
                this.currentItem = this.pendingItems.poll();
                this.currentItemRemaining = this.currentItem.getFileSize();
                downloadItem(this.currentItem);
            }
        } finally {
            CommsScheduler.Instance.setBatchActivity(this, false);
        }
    }

    /**
     * Items below 1 << 17 (131072) bytes that are not already composite are moved out of the queue
     * into one archive.zip item placed at its head. The totals swap the archive's total transport
     * size for its own transport size: if getTotalTransportSize gives 30000 and getTransportSize
     * 25000, totalBytes and bytesRemaining both fall by 5000.
     */
    private void consolidateSmallFiles() {
        CompositeManifestItem archive;
        Iterator<ManifestItem> iter = this.pendingItems.iterator();
        archive = new CompositeManifestItem("archive.zip");
        while (iter.hasNext()) {
            ManifestItem item = iter.next();
            // Handle archives first
            if ((!(item instanceof CompositeManifestItem)) && (item.getFileSize() < (1 << 17))) {
                // we add this into an archive
                archive.addItem(item);
                iter.remove();
            }
        }
        // insert at the head of the queue
        if (archive.getItemCount() > 0) {
            this.pendingItems.add(0, archive);
            this.totalBytes -= archive.getTotalTransportSize();
            this.totalBytes += archive.getTransportSize();
            this.bytesRemaining -= archive.getTotalTransportSize();
            this.bytesRemaining += archive.getTransportSize();
            AppLog.log("ReferenceUpdate.RetrievalState", LogLevel.Information,
                    "Consolidated " + archive.getItemCount() + " requests into one archive request");
        }
        AppLog.log("ReferenceUpdate.RetrievalState", LogLevel.Information,
                "Post-archive attempt, " + this.pendingItems.size() + " items remain");
    }

    /**
     * Undoes consolidateSmallFiles for the current archive request: archives are switched off on
     * the manager, the members are appended to the queue for the download loop to pick up, and the
     * session status and local totals swap the archive's transport size back to its total
     * transport size. The cast throws ClassCastException if the current request is not an
     * ArchiveDownload, which process then reports as a failure.
     */
    private void expandArchive() {
        // Disable archives for deploy
        this.session.getManager().setEnabled(false);
        // Merge in the items from the archive where archives are not enabled
        ArchiveDownload archive = (ArchiveDownload) this.currentRequest;
        CompositeManifestItem item = archive.getArchiveItem();

        for (ManifestItem archivedItem : archive.getArchiveItem().getItems()) {
            this.pendingItems.add(archivedItem);
        }
        // update the overall progress measures
        UpdateProgress status = this.session.getStatusDescription();
        status.applyArchive(archive);
        this.session.setStatusDescription(status);

        this.totalBytes -= item.getTransportSize();
        this.totalBytes += item.getTotalTransportSize();
        this.bytesRemaining -= item.getTransportSize();
        this.bytesRemaining += item.getTotalTransportSize();
    }

    private void downloadItem(ManifestItem item) throws DownloadCancelledException, DownloadFailedException,
            InvalidDataException, IOException, NoSuchAlgorithmException {
        // update the overall progress measures
        UpdateProgress status = this.session.getStatusDescription();

        // The completed count is created as 0 on the first download so the increment below has a
        // value to add to.
        if (status.getCompletedFiles() == null) {
            status.setCompletedFiles(0);
            this.session.setStatusDescription(status);
        }

        this.session.getManager().markDownloading(item, 0.0D);
        // FileDownload.create picks the request type for the item, and this state is passed as the
        // session the request belongs to.
        this.currentRequest = FileDownload.create(item, this);
        this.currentRequest.addProgressListener(this);
        try {
            this.currentRequest.download(); // proceed to downloading the file,
        } catch (ArchivesNotSupportedException ex) {
            // After expansion the method returns without marking the archive downloaded or adding
            // it to completedRequests.
            expandArchive();
            return;
        } finally {
            // Removing the listener in finally stops onProgress from adjusting counters once the
            // download ends, whatever the outcome.
            this.currentRequest.removeProgressListener(this);
        }
        // A closed request, as close() leaves it, is treated as cancelled rather than completed.
        if (this.currentRequest.isClosed()) {
            throw new DownloadCancelledException();
        }
        this.session.getManager().markDownloaded(item);
        // increase the completion figures
        status = this.session.getStatusDescription();
        status.setCompletedFiles(status.getCompletedFiles() + 1);
        this.session.setStatusDescription(status);
        this.completedRequests.add(this.currentRequest);
        // Clearing currentRequest keeps the error handlers in process from marking a finished item
        // as failed.
        this.currentRequest = null;
    }

    @Override
    public void onProgress(Event<Integer> e) {
        // Each event's value is subtracted from both the per-item and overall counters, and the
        // overall value before and after goes out in a "Description" property change.
        int lastUnread = this.bytesRemaining;
        this.currentItemRemaining -= e.getValue().intValue();
        this.bytesRemaining -= e.getValue().intValue();
        // Update our downloading status so it can be displayed in the UI.
        this.session.getManager().markDownloading(this.currentRequest.getItem(), this.currentRequest.getPercentComplete());
        if (listeners.hasListeners()) {
            PropertyChangeEvent propEvent = new PropertyChangeEvent(this,
                    "Description", lastUnread, this.bytesRemaining);
            listeners.fire(propEvent);
        }
    }

    public static File getInstructionsFile() {
        if (instructionsFile == null) {
            instructionsFile = new File(UpdateContext.getDownloadDirectory(), "Instructions.txt");
        }
        return instructionsFile;
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Delete items need no download and become FileDeletion operations straight away; Add and
     * Update items are queued, and any other action is skipped. Consolidation runs only when
     * ReferenceFileManager.isEnabled, and the pending count is set afterwards so an archive counts
     * as one file.
     */
    private void buildQueue() {
        this.pendingItems = new LinkedList<ManifestItem>();

        for (ManifestItem item : this.items) {
            switch (item.getAction()) {
                case Delete: {
                    this.completedRequests.add(FileDeletion.create(item, this));
                    break;
                }
                case Add:
                case Update: {
                    this.pendingItems.add(item);
                    break;
                }
            }
        }

        this.session.getManager();
        if (ReferenceFileManager.isEnabled()) {
            consolidateSmallFiles();
        }

        UpdateProgress status = this.session.getStatusDescription();
        status.setPendingFiles(this.pendingItems.size());
        this.session.setStatusDescription(status);
    }

    public boolean verifyChecksum(byte[] data, String checksum) throws NoSuchAlgorithmException {
        // The verifier is created on first use and reused for later byte and stream checks.
        this.checksumVerifier = this.checksumVerifier == null ? new ChecksumVerifier() : this.checksumVerifier;
        return this.checksumVerifier.verifyData(data, checksum);
    }

    boolean verifyStreamChecksum(FileInputStream stream, String checksum) throws NoSuchAlgorithmException {
        this.checksumVerifier = this.checksumVerifier == null ? new ChecksumVerifier() : this.checksumVerifier;
        return this.checksumVerifier.verifyStream(stream, checksum);
    }

    /**
     * FileWriter replaces any existing Instructions.txt. Each operation is flushed as soon as it
     * is written, and operations that are Closeable are closed once their instructions are out.
     */
    private void writeInstructions() throws IOException {
        FileWriter stream = null;
        try {
            stream = new FileWriter(getInstructionsFile());
            for (FileOperation operation : this.completedRequests) {
                operation.writeTo(stream);
                stream.flush();
                if (operation instanceof Closeable) {
                    ((Closeable) operation).close();
                }
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    @Override
    public void close() {
        // The closed flag makes repeated calls do nothing; closing the request in flight is what
        // downloadItem later sees as cancellation.
        if (!this.closed) {
            if (this.currentRequest != null) {
                this.currentRequest.close();
            }
            this.closed = true;
        }
    }
}
