/*
 * Adapts the generic EventDispatcher to TaskEventListener2 by handing each dispatched
 * Event<TaskEvent> to the listener's onEvent method.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class TaskEventListenerList extends EventDispatcher<TaskEventListener2, Event<TaskEvent>> {
    @Override
    protected void notifyListener(TaskEventListener2 listener, Event<TaskEvent> e) {
        listener.onEvent(e);
    }
}
