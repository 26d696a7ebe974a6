/*
 * Delivers events to GroupFromItemListener, passing only the event's source object and dropping
 * everything else.
 */
package com.renvaro.forms.events;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class GroupFromItemDispatcher extends EventDispatcher<GroupFromItemListener, EventObject> {

	@Override
	protected void notifyListener(GroupFromItemListener listener, EventObject eventObject) {
		listener.onGroupFromItemUpdated(eventObject.getSource());		
	}

}
