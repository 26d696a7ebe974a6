/*
 * Callback that receives a plain EventObject when the task queue changes.
 */
package com.renvaro.business.taskqueue;

import java.util.EventObject;

public interface TaskQueueChangeListener {
    void onChange(EventObject args);
}
