/*
 * Checked exception that can carry a detail message and a cause.
 */
package com.renvaro.business;

public class RequestedServiceNotAvailableException extends Exception {
	public RequestedServiceNotAvailableException() {
	}

	public RequestedServiceNotAvailableException(String detailMessage,
												 Throwable throwable) {
		super(detailMessage, throwable);
	}
}
