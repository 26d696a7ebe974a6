/*
 * Dispatcher that passes each credential validation state event on to every FormsListener's
 * onCredentialStateChanged.
 */
package com.renvaro.business;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class FormsChangeNotifier extends EventDispatcher<FormsListener, Event<ValidationState>> {

	@Override
	protected void notifyListener(FormsListener subscriber, Event<ValidationState> eventData) {
		subscriber.onCredentialStateChanged(eventData.getValue());
	}

}
