package com.renvaro.business.referenceupdate;

/**
 * Status of a data "file" being tracked by the ReferenceUpdate process
 *
 */
public enum FileStatus {
	/**
	 * ReferenceFileManager.applyChanges turns a null or Unknown status into UpToDate.
	 */
	Unknown,
	UpToDate,
	AwaitingUpdate,
	Downloading,
	Downloaded,
	UpdateFailed,
	NotRequired,
	NotRequiredInUse,
	Missing
}
