/*
 * Delivers events to UpdateListener, passing only the event source, as GroupFromItemDispatcher
 * does.
 */
package com.renvaro.forms.events;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class UpdateDispatcher extends EventDispatcher<UpdateListener, EventObject> {

	@Override
	protected void notifyListener(UpdateListener listener, EventObject event) {
		listener.onUpdated(event.getSource());
	}

}
