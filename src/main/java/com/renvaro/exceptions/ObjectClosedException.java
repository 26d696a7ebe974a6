/*
 * Unchecked IllegalStateException that also records an object name alongside its message.
 */
package com.renvaro.exceptions;

public class ObjectClosedException extends IllegalStateException {

	private String objectName;

	public ObjectClosedException(String objectName, String message) {
		super(message);
		this.objectName = objectName;
	}
}
