/*
 * Specializes EventDispatcher for task change events by passing each EventObject to the listener's
 * onEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventDispatcher;

import java.util.EventObject;

public class TaskChangeNotifier extends
    EventDispatcher<TaskChangeListener, EventObject> {
  @Override
  protected void notifyListener(TaskChangeListener listener, EventObject event) {
    listener.onEvent(event);
  }
}
