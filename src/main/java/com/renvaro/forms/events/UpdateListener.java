/*
 * Callback given the source object of an update event.
 */
package com.renvaro.forms.events;

public interface UpdateListener {

	void onUpdated(Object source);
}
