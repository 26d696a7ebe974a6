/*
 * Callback contract for receiving an event that carries a task's UUID.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;

import java.util.UUID;

public interface TaskUuidObserver {
    void onTaskUuid(Event<UUID> e);
}
