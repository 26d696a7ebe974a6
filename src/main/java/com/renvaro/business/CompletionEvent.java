/*
 * Event object with a source; its success flag starts true and its error null.
 */
package com.renvaro.business;

import java.util.EventObject;

/**
 * A completion event.
 */
public class CompletionEvent extends EventObject {

	private boolean success = true;

	private Throwable error = null;

	public CompletionEvent(Object source) {
		super(source);
	}
}
