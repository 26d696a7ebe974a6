/*
 * Adapts the shared event dispatcher to resource listeners, delivering each event it is handed to
 * the listener's onChanged.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class ResourceListenerNotifier extends EventDispatcher<ResourceListener, Event<TaskResourceInfo>> {
    @Override
    protected void notifyListener(ResourceListener l, Event<TaskResourceInfo> e) {
        l.onChanged(e);
    }
}
