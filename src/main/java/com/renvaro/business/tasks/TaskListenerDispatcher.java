/*
 * Delivers cancelable TaskRecord events to each TaskListener through the shared EventDispatcher
 * base by calling onTaskEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.CancelEvent;

public class TaskListenerDispatcher extends com.renvaro.common.EventDispatcher<TaskListener, CancelEvent<TaskRecord>> {

    @Override
    protected void notifyListener(TaskListener taskListener, CancelEvent<TaskRecord> e) {
        taskListener.onTaskEvent(e);
    }

}
