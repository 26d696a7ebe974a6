/*
 * Holds a name string and a value string, both set by the constructor.
 */
package com.renvaro.forms.structure;

public class NameValuePair {
	
	private String name;
	private String value;

	public NameValuePair(String string, String text) {
		name = string;
		value = text;
	}

}
