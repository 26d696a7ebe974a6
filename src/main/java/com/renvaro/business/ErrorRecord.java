package com.renvaro.business;

/**
 * A named error record with the time it was created.
 */
public class ErrorRecord {

	private Throwable lastError;

	private String name;

	private org.joda.time.c_2 timestamp;

	public ErrorRecord(String name) {
		this.name = name;
		this.timestamp = org.joda.time.c_2.a();
	}

	public void setError(Throwable error) {
		this.lastError = error;
	}
}
