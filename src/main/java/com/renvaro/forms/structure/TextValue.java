/*
 * Wraps a single text string, fixed at construction and read through getText.
 */
package com.renvaro.forms.structure;

public class TextValue {

	public TextValue(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	private String text;
}
