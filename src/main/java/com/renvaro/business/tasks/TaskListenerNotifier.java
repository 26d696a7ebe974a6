/*
 * Adapts the generic EventDispatcher to TaskLoadListener by forwarding each Task event to
 * onTasksLoaded.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class TaskListenerNotifier extends EventDispatcher<TaskLoadListener, Event<Task>> {
    @Override
    protected void notifyListener(TaskLoadListener taskListener, Event<Task> taskEvent) {
        taskListener.onTasksLoaded(taskEvent);
    }
}
