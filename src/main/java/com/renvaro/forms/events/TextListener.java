/*
 * Callback given a string; TextListenerDispatcher passes it the event value.
 */
package com.renvaro.forms.events;

public interface TextListener {

	void onText(String text);
}
