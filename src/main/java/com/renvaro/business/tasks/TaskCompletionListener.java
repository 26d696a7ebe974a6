/*
 * Declares the callback for task completion events, taking any EventObject.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskCompletionListener {
  void onEvent(EventObject evt);
}
