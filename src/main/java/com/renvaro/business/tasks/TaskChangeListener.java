/*
 * Declares the callback for task change events; TaskRecord implements it and treats any event as
 * completion.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskChangeListener {
  void onEvent(EventObject evt);
}
