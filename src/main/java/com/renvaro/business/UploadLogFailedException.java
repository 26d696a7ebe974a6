/*
 * Checked exception that can wrap a cause with a detail message.
 */
package com.renvaro.business;

public class UploadLogFailedException extends Exception {
	public UploadLogFailedException() {
	}

	public UploadLogFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
