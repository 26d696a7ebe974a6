/*
 * Delivers EventObject events to CommsEventListener instances by forwarding each notification from
 * the EventDispatcher base to the listener's onEvent.
 */
package com.renvaro.business.requests;

import java.util.EventObject;

import com.renvaro.common.EventDispatcher;

public class CommsEventDispatcher extends EventDispatcher<CommsEventListener, EventObject>
{
	@Override
	protected void notifyListener(CommsEventListener receiver, EventObject event)
	{
		receiver.onEvent(event);
	}
}
