package com.renvaro.logging;

import org.joda.time.c_2;

import com.renvaro.services.referencedata.FileType;

public class Record {
    private String name;
    private String content;
    private FileType kind;
    private c_2 timestamp;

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
	public c_2 getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(c_2 timestamp) {
		this.timestamp = timestamp;
	}
}
