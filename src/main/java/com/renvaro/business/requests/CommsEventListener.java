/*
 * Callback contract for receiving comms events as plain EventObject instances.
 */
package com.renvaro.business.requests;

import java.util.EventObject;

public interface CommsEventListener
{
	void onEvent(EventObject event);
}
