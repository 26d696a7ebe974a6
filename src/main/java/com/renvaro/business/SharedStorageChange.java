package com.renvaro.business;

import java.util.EventObject;

/**
 * A change of a value in the signed-in user's shared storage.
 */
public class SharedStorageChange extends EventObject {

	private String key;

	private String oldValue;

	private String newValue;

	public SharedStorageChange(Object source, String key, String oldValue, String newValue) {
		super(source);
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getKey() {
		return this.key;
	}

	public String getOldValue() {
		return this.oldValue;
	}

	public String getNewValue() {
		return this.newValue;
	}
}
