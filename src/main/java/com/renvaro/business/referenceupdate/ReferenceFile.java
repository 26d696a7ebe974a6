/*
 * Observable record of one tracked reference file: name, version, type, last-modified time and
 * update status. The setters for status, version and last-modified time fire a PropertyChangeEvent
 * named after the property only when the value changes.
 */
package com.renvaro.business.referenceupdate;

import java.beans.PropertyChangeEvent;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.referencedata.FileType;

import org.joda.time.DateTime;

public class ReferenceFile implements Observable {
	private ChangeDispatcher changeDispatcher = new ChangeDispatcher();
	private String name;
	private String version;
	private FileType type;
	private DateTime lastModifiedAt;
	/**
	 * Null until set; ReferenceFileManager.applyChanges treats a null status like Unknown and
	 * turns it into UpToDate.
	 */
	private FileStatus status;


	public ReferenceFile(String name, String version, FileType type, DateTime lastModifiedAt) {
		this.name = name;
		this.version = version;
		this.type = type;
		this.lastModifiedAt = lastModifiedAt;
	}

	public void setLastModifiedAt(DateTime lastModifiedAt) {
		if( lastModifiedAt != this.lastModifiedAt ) {
			this.lastModifiedAt = lastModifiedAt;
			notifyChanged("LastModifiedAt");
		}
	}

	public FileStatus getStatus() {
		return status;
	}

	public void setStatus(FileStatus status) {
		if (status != this.status) {
			this.status = status;
			notifyChanged("Status");
		}
	}

	public FileType getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		if( version != this.version ) {
			this.version = version;
			notifyChanged("Version");
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * The event carries only the property name, with null old and new values, so listeners must
	 * read the getters for the current value; no event object is built when nobody listens.
	 */
	private void notifyChanged(String name) {
		if (changeDispatcher.hasListeners()) {
			changeDispatcher.fire(new PropertyChangeEvent(this, name, null, null));
		}
	}

	@Override
	public String toString() {
		return String.format("%1$s - %2$s - %3$s", name, version, status.name());
	}

	@Override
	public void registerPropertyChangedListener(PropertyChangedListener listener) {
		changeDispatcher.addListener(listener);
	}

	@Override
	public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
		changeDispatcher.removeListener(listener);
	}
}
