/*
 * Lists four completion states, from not started through pre-populated.
 */
package com.renvaro.forms.structure;

public enum CompletionState {
	NotStarted, 
	Started, 
	Completed,
	PrePopulated
}
