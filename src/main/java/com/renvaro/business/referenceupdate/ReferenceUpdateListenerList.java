package com.renvaro.business.referenceupdate;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

/**
 * A list of listeners that can receive notifications of reference data update status changes.
 */
public class ReferenceUpdateListenerList extends EventDispatcher<ReferenceUpdateListener, Event<UpdateProgress>> {
	/**
	 * Delivers each fired event to a single listener through its onStatusChanged.
	 */
	@Override
	protected void notifyListener(ReferenceUpdateListener listener, Event<UpdateProgress> e) {
		listener.onStatusChanged(e);
	}
}
