package com.renvaro.business;

import java.util.EventObject;

/**
 * An authentication event.
 *
 */
public class AuthenticationEvent extends EventObject {
	/**
	 * Creates an instance without a source.
	 * 
	 */
	protected AuthenticationEvent() {
		super(null);
	}
}
