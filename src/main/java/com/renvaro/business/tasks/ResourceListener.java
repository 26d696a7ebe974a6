/*
 * Callback contract for receiving task resource change events.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.Event;

public interface ResourceListener {
    void onChanged(Event<TaskResourceInfo> e);
}
