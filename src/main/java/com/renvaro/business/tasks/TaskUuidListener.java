/*
 * Callback contract for being told, through an event carrying a UUID, that a task was restored.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;

import java.util.UUID;

public interface TaskUuidListener {
    void onTaskRestored(Event<UUID> e);
}
