package com.renvaro.forms.javascript;

/**
 * An interface that can be implemented to load JavaScript.
 */
public interface ScriptSource {
	/**
	 * When implemented, should return the name.
	 */
	String getName();

	/**
	 * When implemented, should return the script.
	 */
	String getUserDisplayName();
}
