/*
 * Callback for selection changes, given the event source and the new flag.
 */
package com.renvaro.forms.events;

public interface SelectionListener {

	void onSelectedChanged(Object source, boolean isSelected);
}
