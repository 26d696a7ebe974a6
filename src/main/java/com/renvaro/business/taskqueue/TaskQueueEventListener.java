/*
 * Callback that receives an EventObject from TaskQueueEventNotifier, fired at the start of each
 * sync pass.
 */
package com.renvaro.business.taskqueue;

import java.util.EventObject;

public interface TaskQueueEventListener {

    void onEvent(EventObject args);
}
