/*
 * Callback contract that receives each dispatched Event wrapping a TaskEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;

public interface TaskEventListener2 {
    void onEvent(Event<TaskEvent> event);
}
