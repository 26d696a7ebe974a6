/*
 * Callback that receives a cancelable event about a TaskRecord.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.CancelEvent;

public interface TaskListener {

    void onTaskEvent(final CancelEvent<TaskRecord> e);

}
