/*
 * Specializes EventDispatcher for navigation events by delivering each Event<TaskEvent> to the
 * listener's onNavigation.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class NavigationNotifier extends EventDispatcher<NavigationListener, Event<TaskEvent>> {
  @Override
  protected void notifyListener(NavigationListener listener,
                                Event<TaskEvent> event) {
    listener.onNavigation(event);
  }
}
