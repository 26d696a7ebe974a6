/*
 * Mutable bean pairing a name and a version string with a FileType kind and a Joda DateTime
 * timestamp.
 */
package com.renvaro.logging;

import org.joda.time.DateTime;

import com.renvaro.services.referencedata.FileType;

/**
 * Every field starts null, and the setters store values with no validation or copying.
 */
public class Record {
    private String name;
    private String version;
    private FileType kind;
    private DateTime timestamp;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public FileType getKind() {
		return kind;
	}
	public void setKind(FileType kind) {
		this.kind = kind;
	}
	public DateTime getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(DateTime timestamp) {
		this.timestamp = timestamp;
	}
}
