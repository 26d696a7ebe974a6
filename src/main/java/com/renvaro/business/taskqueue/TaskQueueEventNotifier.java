/*
 * Dispatcher that delivers queue events to each TaskQueueEventListener by calling its onEvent.
 * TaskQueueManager fires it before every state-machine run.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class TaskQueueEventNotifier extends EventDispatcher<TaskQueueEventListener, EventObject> {

    @Override
    protected void notifyListener(TaskQueueEventListener listener, EventObject event) {
        listener.onEvent(event);
    }

}
