/*
 * Event object with a source; its success flag starts true and its error null.
 */
package com.renvaro.business;

import java.util.EventObject;

/**
 * A failure event.
 */
public class FailureEvent extends EventObject {

	private boolean success = true;

	private Throwable error = null;

	public FailureEvent(Object source) {
		super(source);
	}
}
