/*
 * Binder returned by TaskQueueService.onBind, so bound clients reach the service instance through
 * getService, as TaskQueueConnector does.
 */
package com.renvaro.business.taskqueue;

import android.os.Binder;

public class TaskQueueBinder extends Binder {

    private final TaskQueueService service;

    public TaskQueueBinder(TaskQueueService service) {
        this.service = service;
    }

    public TaskQueueService getService() {
        return this.service;
    }

}
