/*
 * Specializes EventDispatcher for task lifecycle events by passing each EventObject to the
 * listener's onEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class TaskLifecycleNotifier extends EventDispatcher<TaskLifecycleListener, EventObject> {
  @Override
  protected void notifyListener(TaskLifecycleListener listener, EventObject event) {
    listener.onEvent(event);
  }
}
