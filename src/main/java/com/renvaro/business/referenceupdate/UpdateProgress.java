/*
 * Mutable snapshot of update progress: a name, status text, file counts and byte counts. The
 * counters are boxed and stay null until set, which lets applyArchive and callers such as
 * downloadItem tell an unset count from zero.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.CompositeManifestItem;

public class UpdateProgress {
    private String name;
    private String statusText = null;
    private Integer pendingFiles, completedFiles;
    private Long bytesExpected, bytesDone, bytesTotal, bytesRemaining;

    @Override
    public Object clone() {
        return this.copy();
    }

    public UpdateProgress(String name) {
        this.name = name;
    }

    /**
     * The copy is independent of this object: every field is a String or a boxed immutable value,
     * so sharing the references is enough.
     */
    public UpdateProgress copy() {
        UpdateProgress clone = new UpdateProgress(this.name);
        clone.bytesRemaining = this.bytesRemaining;
        clone.completedFiles = this.completedFiles;
        clone.bytesExpected = this.bytesExpected;
        clone.bytesDone = this.bytesDone;
        clone.bytesTotal = this.bytesTotal;
        clone.pendingFiles = this.pendingFiles;
        clone.statusText = this.statusText;
        return clone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPendingFiles() {
        return pendingFiles;
    }

    public Integer getCompletedFiles() {
        return completedFiles;
    }

    public void setPendingFiles(int pendingFiles) {
        this.pendingFiles = pendingFiles;
    }

    public void setCompletedFiles(int completedFiles) {
        this.completedFiles = completedFiles;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public void setBytesRemaining(long bytesRemaining) {
        this.bytesRemaining = bytesRemaining;
    }

    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void setBytesExpected(long bytesExpected) {
        this.bytesExpected = bytesExpected;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Replaces an archive counted as one pending file with its members, and swaps the archive's
     * transport size for its total transport size in the byte counters. For example, 5 pending
     * files and an archive of 4 items give 5 - 1 + 4 = 8; the completed count also drops by one,
     * and null counters are left null.
     */
    public void applyArchive(ArchiveDownload download) {
        // decrement our file counters
        CompositeManifestItem archive = download.getArchiveItem();
        if (this.completedFiles != null)
            this.completedFiles--;
        if (this.pendingFiles != null)
            this.pendingFiles--;
        // and add in the items from the archive
        if (this.pendingFiles != null)
            this.pendingFiles += archive.getItems().size();

        if (this.bytesTotal != null)
            this.bytesTotal -= archive.getTransportSize();
        if (this.bytesTotal != null)
            this.bytesTotal += archive.getTotalTransportSize();

        if (this.bytesRemaining != null)
            this.bytesRemaining -= archive.getTransportSize();
        if (this.bytesRemaining != null)
            this.bytesRemaining += archive.getTotalTransportSize();
    }
}
