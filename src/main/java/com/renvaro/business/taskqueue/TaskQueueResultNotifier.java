package com.renvaro.business.taskqueue;

import com.renvaro.util.Event;
import com.renvaro.util.EventDispatcher;

public class TaskQueueResultNotifier extends EventDispatcher<TaskQueueListener, Event<TaskQueueResult>> {

    @Override
    protected void notifyListener(TaskQueueListener listener, Event<TaskQueueResult> event) {
        listener.onResult(event);
    }

}
