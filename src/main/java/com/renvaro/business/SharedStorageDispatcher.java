/*
 * Dispatcher that passes a change's key, old value and new value to a listener's
 * onSharedValueChanged.
 */
package com.renvaro.business;

import com.renvaro.common.EventDispatcher;

public class SharedStorageDispatcher extends EventDispatcher<SharedStorageListener, SharedStorageChange> {
	@Override
	protected void notifyListener(SharedStorageListener listener, SharedStorageChange event) {
		listener.onSharedValueChanged(event.getKey(), event.getOldValue(), event.getNewValue());
	}
}
