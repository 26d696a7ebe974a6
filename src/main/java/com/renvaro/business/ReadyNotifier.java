/*
 * Dispatcher whose events carry no data; each listener simply gets onReady.
 */
package com.renvaro.business;

import com.renvaro.common.EventDispatcher;

public class ReadyNotifier extends EventDispatcher<ReadyListener, Void> {

	@Override
	protected void notifyListener(ReadyListener subscriber, Void eventData) {
		subscriber.onReady();
	}

}
