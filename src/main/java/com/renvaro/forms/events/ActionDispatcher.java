/*
 * Delivers events to ActionListener, dropping the event object and calling the parameterless
 * onAction.
 */
package com.renvaro.forms.events;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class ActionDispatcher extends EventDispatcher<ActionListener, EventObject> {

	@Override
	protected void notifyListener(ActionListener listener, EventObject event) {
		listener.onAction();		
	}

}
