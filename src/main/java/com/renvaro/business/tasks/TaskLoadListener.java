/*
 * Callback for Task load events, delivered by TaskListenerNotifier.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;

public interface TaskLoadListener {
    public void onTasksLoaded(Event<Task> event);
}
