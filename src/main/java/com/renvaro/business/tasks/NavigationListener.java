/*
 * Declares the callback for navigation events whose payload is a TaskEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;

public interface NavigationListener {
  void onNavigation(Event<TaskEvent> evt);
}
