/*
 * Specializes EventDispatcher for events carrying a TaskRecord; TaskRecord fires one when it is
 * abandoned.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class TaskEventNotifier extends EventDispatcher<TaskEventListener, Event<TaskRecord>> {
  @Override
  protected void notifyListener(TaskEventListener listener, Event<TaskRecord> event) {
    listener.onEvent(event);
  }
}
