/*
 * Declares the callback for task events, taking any EventObject.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskEventListener {
  void onEvent(EventObject evt);

}
