/*
 * Specializes EventDispatcher for task completion events by passing each EventObject to the
 * listener's onEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class TaskCompletionNotifier extends EventDispatcher<TaskCompletionListener, EventObject> {
  @Override
  protected void notifyListener(TaskCompletionListener listener, EventObject event) {
    listener.onEvent(event);
  }
}
