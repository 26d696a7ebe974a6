/*
 * Dispatcher that hands each result Event to every TaskQueueListener through onResult.
 * TaskQueueManager fires it after each run.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class TaskQueueResultNotifier extends EventDispatcher<TaskQueueListener, Event<TaskQueueResult>> {

    @Override
    protected void notifyListener(TaskQueueListener listener, Event<TaskQueueResult> event) {
        listener.onResult(event);
    }

}
