/*
 * Declares the callback for task lifecycle events, taking any EventObject.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskLifecycleListener {
  void onEvent(EventObject evt);
}
