/*
 * Describes one task update read from the service: creation time, form type, id, UpdateKind
 * status, payload and user, exposed as six indexed properties. Unlike TaskInfo, it passes
 * TaskQueueService.namespace to its ServiceType constructor, and the payload is the only field
 * with a public setter. TaskUpdateInfoList names this class as its element type, and
 * TaskQueueService's update calls return lists of it.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;

public class TaskUpdateInfo extends ServiceType
{
    private DateTime createdAt;
    private UUID formTypeId;
    private UUID id;
    private UpdateKind status;
    private TaskData taskData;
    private String userName;

    public TaskUpdateInfo()
    {
        super(TaskQueueService.namespace, "TaskUpdateInfo");
        // Status starts as UpdateKind.New until setProperty index 3 supplies the value that was
        // read.
        this.status = UpdateKind.New;
    }

    public UUID getId()
    {
        return this.id;
    }

    public String getUserName()
    {
        return this.userName;
    }

    public UpdateKind getStatus()
    {
        return this.status;
    }

    public UUID getFormTypeId()
    {
        return this.formTypeId;
    }

    public DateTime getCreatedAt()
    {
        return this.createdAt;
    }

    public TaskData getTaskData()
    {
        return this.taskData;
    }

    /**
     * The only public way to change a field after reading, so a caller can attach or replace the
     * payload.
     */
    public void setTaskData(TaskData value)
    {
        this.taskData = value;
    }

    /**
     * Returns the serialized value of the property at the given index.
     */
    @Override
    public Object getProperty(int index) {
        // createdAt, formTypeId, id and status are dereferenced without null checks, so they must
        // be set before serializing.
        switch(index)
        {
            case 0:
                return this.createdAt.toString();
            case 1:
                return this.formTypeId.toString();
            case 2:
                return this.id.toString();
            case 3:
                return this.status.name();
            case 4:
                // Returned as a nested object, matching the TaskData.class type given in
                // getPropertyInfo.
                return this.taskData;
            case 5:
                return this.userName;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        // Must match the six cases in each indexed method.
        return 6;
    }

    /**
     * Fills in the name and type of the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        // No namespace is set here, unlike TaskData and TaskMessage; this type passes the
        // namespace to its constructor instead.
        switch(i)
        {
            case 0:
                propertyInfo.h = "CreatedAt";
                propertyInfo.l = g.b;
                break;
            case 1:
                propertyInfo.h = "FormTypeId";
                propertyInfo.l = g.b;
                break;
            case 2:
                propertyInfo.h = "Id";
                propertyInfo.l = g.b;
                break;
            case 3:
                propertyInfo.h = "Status";
                propertyInfo.l = g.b;
                break;
            case 4:
                propertyInfo.h = "TaskData";
                propertyInfo.l = TaskData.class;
                break;
            case 5:
                propertyInfo.h = "UserName";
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
                // Reads the ISO text that createdAt.toString produces in getProperty.
                this.createdAt = DateTime.parse((String) o);
                break;
            case 1:
                // Requires a canonical UUID string; other text throws IllegalArgumentException.
                this.formTypeId = UUID.fromString((String) o);
                break;
            case 2:
                this.id = UUID.fromString((String) o);
                break;
            case 3:
                // The name must match an UpdateKind constant exactly, or valueOf throws
                // IllegalArgumentException.
                this.status = UpdateKind.valueOf((String) o);
                break;
            case 4:
                // The cast assumes the nested payload was already read as a TaskData object.
                this.taskData = (TaskData) o;
                break;
            case 5:
                this.userName = (String) o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
