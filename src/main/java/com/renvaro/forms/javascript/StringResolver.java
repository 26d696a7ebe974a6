package com.renvaro.forms.javascript;

/**
 * Converts string ids into descriptions.
 */
public interface StringResolver {
	/**
	 * What an unknown id returns is left to each implementation.
	 */
	String resolve(String id);
}
