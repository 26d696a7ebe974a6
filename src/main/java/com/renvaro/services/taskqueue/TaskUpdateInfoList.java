/*
 * Typed list of TaskUpdateInfo elements, serialized as ArrayOfTaskUpdateInfo in the task queue
 * namespace; it supplies the element name and class to the generic ServiceTypeList.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class TaskUpdateInfoList extends ServiceTypeList<TaskUpdateInfo>
{
    public TaskUpdateInfoList()
    {
        super("ArrayOfTaskUpdateInfo");
    }

    @Override
    protected String getDefaultNamespace()
    {
        return TaskQueueService.namespace;
    }

    @Override
    protected String getElementName() {
        return "TaskUpdateInfo";
    }

    @Override
    protected Class<? extends ServiceType> getElementType() {
        return TaskUpdateInfo.class;
    }
}
