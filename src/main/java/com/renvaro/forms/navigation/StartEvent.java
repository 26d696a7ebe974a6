/*
 * Events telling the view where the newly shown page lies: form start, group start, or elsewhere.
 */
package com.renvaro.forms.navigation;

public enum StartEvent {
	StartOfForm,
	StartOfGroup,
	StartAndEndOfReadOnlyGroup,
	Navigate
}
