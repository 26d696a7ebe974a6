/*
 * Event object with a source; its success flag starts true and its error null.
 */
package com.renvaro.business;

import java.util.EventObject;

/**
 * A status event.
 */
public class StatusEvent extends EventObject {

	private boolean success = true;

	private Throwable error = null;

	public StatusEvent(Object source) {
		super(source);
	}
}
