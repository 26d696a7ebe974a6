/*
 * Passes each event fired through the shared EventDispatcher base to a TaskQueueChangeListener by
 * calling its onChange with the event object.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class TaskEventDispatcher extends EventDispatcher<com.renvaro.business.taskqueue.TaskQueueChangeListener, EventObject> {

    @Override
    protected void notifyListener(com.renvaro.business.taskqueue.TaskQueueChangeListener taskChangeListener, EventObject eventObject) {
        taskChangeListener.onChange(eventObject);
    }

}
