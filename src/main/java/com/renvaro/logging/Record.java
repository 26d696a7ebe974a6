package com.renvaro.logging;

import org.joda.time.DateTime;

import com.renvaro.services.referencedata.FileType;

public class Record {
    private String name;
    private String content;
    private FileType kind;
    private DateTime timestamp;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
