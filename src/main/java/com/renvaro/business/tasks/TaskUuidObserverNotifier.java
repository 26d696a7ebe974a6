/*
 * Adapts the shared event dispatcher to UUID observers, delivering each event it is handed to the
 * observer's onTaskUuid callback.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

import java.util.UUID;

public class TaskUuidObserverNotifier extends EventDispatcher<TaskUuidObserver, Event<UUID>> {
    @Override
    protected void notifyListener(TaskUuidObserver l, Event<UUID> e) {
        l.onTaskUuid(e);
    }
}
