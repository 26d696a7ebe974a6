/*
 * Delivers Boolean events to SelectionListener by unboxing the value, so a null value throws
 * NullPointerException before the listener runs.
 */
package com.renvaro.forms.events;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class SelectionDispatcher extends EventDispatcher<SelectionListener, Event<Boolean>> {

	@Override
	protected void notifyListener(SelectionListener listener, Event<Boolean> event) {
		listener.onSelectedChanged(event.getSource(), event.getValue().booleanValue());		
	}

}
