/*
 * Dispatcher that unwraps the UserProperties carried by an Event and passes them to a listener's
 * onUserPropertiesLoaded.
 */
package com.renvaro.business;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class UserPropertiesDispatcher extends EventDispatcher<UserPropertiesListener, Event<UserProperties>> {
    @Override
    protected void notifyListener(UserPropertiesListener listener, Event<UserProperties> event) {
        listener.onUserPropertiesLoaded(event.getValue());
    }
}
