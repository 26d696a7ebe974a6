package com.renvaro.business.tasks;

import com.renvaro.util.Event;

public interface TaskLoadListener {
    public void onTasksLoaded(Event<Task> event);
}
