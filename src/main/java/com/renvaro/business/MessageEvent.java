/*
 * Event object carrying a source and a text message, both set once at construction.
 */
package com.renvaro.business;

import java.util.EventObject;

/**
 * A message event.
 */
public class MessageEvent extends EventObject {

	private String message;

	public MessageEvent(Object source, String message) {
		super(source);
		this.message = message;
	}
}
