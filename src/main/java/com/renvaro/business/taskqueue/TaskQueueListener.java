package com.renvaro.business.taskqueue;

import com.renvaro.util.Event;

public interface TaskQueueListener {

    void onResult(Event<TaskQueueResult> result);

}
