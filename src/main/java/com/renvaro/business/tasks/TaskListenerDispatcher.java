package com.renvaro.business.tasks;

import com.renvaro.common.CancelEvent;

public class TaskListenerDispatcher extends com.renvaro.common.EventDispatcher<TaskListener, CancelEvent<ManagedTask>> {

    @Override
    protected void dispatch(TaskListener taskListener, CancelEvent<ManagedTask> e) {
        taskListener.onTaskEvent(e);
    }

}
