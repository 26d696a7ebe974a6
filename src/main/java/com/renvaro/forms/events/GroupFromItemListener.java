/*
 * Callback that receives the source object of a group item update.
 */
package com.renvaro.forms.events;

public interface GroupFromItemListener {

	void onGroupFromItemUpdated(Object source );
	
}
