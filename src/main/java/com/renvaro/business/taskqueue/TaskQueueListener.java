/*
 * Callback that receives each finished TaskQueueResult wrapped in an Event.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.Event;

public interface TaskQueueListener {

    void onResult(Event<TaskQueueResult> result);

}
