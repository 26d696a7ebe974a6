package com.renvaro.business;

/**
 * A named error record with the time it was created.
 */
public class ErrorRecord {

	private Throwable lastError;

	private String name;

	private org.joda.time.DateTime timestamp;

	public ErrorRecord(String name) {
		this.name = name;
		// The timestamp is taken at construction, not when setError is called.
		this.timestamp = org.joda.time.DateTime.now();
	}

	public void setError(Throwable error) {
		this.lastError = error;
	}
}
