/*
 * Adapts the shared event dispatcher to task-restored listeners, delivering each event it is
 * handed to onTaskRestored with its UUID.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

import java.util.UUID;

public class TaskUuidListenerNotifier extends EventDispatcher<TaskUuidListener, Event<UUID>> {
    @Override
    protected void notifyListener(TaskUuidListener l, Event<UUID> e) {
        l.onTaskRestored(e);
    }
}
