/*
 * Carries a named message about one task, with its send time, the task id, a TaskData payload and
 * a message id, and maps them to five indexed properties in the service namespace. The constructor
 * gives each new message a random id, which setProperty index 4 overwrites when a message is read
 * back. TaskQueueService wraps instances in a SendRequestRequest for sendTaskMessage, and its
 * acknowledge and retract calls go through that same method.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;

public class TaskMessage extends ServiceType
{
    private UUID messageId;
    private String messageName;
    private DateTime sentAt;
    private UUID taskId;
    private TaskData taskData;

    public TaskMessage()
    {
        super("TaskMessage");

        // Each instance gets a fresh random id, so two messages built here do not share one.
        this.messageId = UUID.randomUUID();
    }

    public String getMessageName()
    {
        return this.messageName;
    }

    public void setMessageName(String value)
    {
        this.messageName = value;
    }

    public DateTime getSentAt()
    {
        return this.sentAt;
    }

    public void setSentAt(DateTime value)
    {
        this.sentAt = value;
    }

    public UUID getTaskId()
    {
        return this.taskId;
    }

    public void setTaskId(UUID value)
    {
        this.taskId = value;
    }

    public TaskData getTaskData()
    {
        return this.taskData;
    }

    public void setTaskData(TaskData value)
    {
        this.taskData = value;
    }

    /**
     * Returns the serialized value of the property at the given index.
     */
    @Override
    public Object getProperty(int index) {
        // Property order differs from field order: name, sentAt, taskData, taskId, then messageId;
        // getPropertyInfo and setProperty use the same mapping.
        switch(index)
        {
            case 0:
                return this.messageName;
            case 1:
                // sentAt must be set before serializing, because it is converted without a null
                // check.
                return this.sentAt.toString();
            case 2:
                return this.taskData;
            case 3:
                // taskId is likewise dereferenced directly and must be set first.
                return this.taskId.toString();
            case 4:
                return this.messageId.toString();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        // Must match the five cases in each indexed method.
        return 5;
    }

    /**
     * Fills in the name, namespace and type of the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch(i)
        {
            case 0:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "MessageName";
                propertyInfo.l = g.b;
                break;
            case 1:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "SentAt";
                propertyInfo.l = g.b;
                break;
            case 2:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "TaskData";
                // The payload is described by its class, while the string-valued properties use
                // g.b.
                propertyInfo.l = TaskData.class;
                break;
            case 3:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "TaskId";
                propertyInfo.l = g.b;
                break;
            case 4:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "MessageId";
                propertyInfo.l = g.b;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the property at the given index from its serialized value.
     */
    @Override
    public void setProperty(int i, Object o) {
        switch(i)
        {
            case 0:
                this.messageName = (String) o;
                break;
            case 1:
                // Parses the text that getProperty index 1 produced through DateTime.toString.
                this.sentAt = DateTime.parse((String) o);
                break;
            case 2:
                this.taskData = (TaskData) o;
                break;
            case 3:
                this.taskId = UUID.fromString((String) o);
                break;
            case 4:
                // Replaces the random id assigned in the constructor with the one that was read.
                this.messageId = UUID.fromString((String) o);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
