/*
 * Delivers string events to TextListener, forwarding only the event's value and not its source.
 */
package com.renvaro.forms.events;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class TextListenerDispatcher extends EventDispatcher<TextListener, Event<String>> {

	@Override
	protected void notifyListener(TextListener listener, Event<String> event) {
		listener.onText(event.getValue());		
	}

}
