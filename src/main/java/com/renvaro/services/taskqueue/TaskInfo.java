/*
 * Describes one task as read from the service: creation time, form type, id, last message, state,
 * payload, user, owner and source service, exposed as nine indexed properties. Dates, UUIDs and
 * the TaskState enum travel as strings and are parsed back in setProperty, while TaskData is
 * passed through as a nested object. Apart from the property methods, only getTaskData is public,
 * so the other fields are filled only through setProperty.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;

public class TaskInfo extends ServiceType
{
    private DateTime createdAt;
    private UUID formTypeId;
    private UUID id;
    private String lastMessageSent;
    private TaskState status;
    private TaskData taskData;
    private String userName;
    private UUID ownerId;
    private String sourceServiceName;

    public TaskInfo()
    {
        super("TaskInfo");
        // Status starts as New until setProperty index 4 supplies the value read from the service.
        this.status = TaskState.New;
    }

    public TaskData getTaskData()
    {
        return this.taskData;
    }

    /**
     * Returns the serialized value of the property at the given index.
     */
    @Override
    public Object getProperty(int index) {
        switch(index)
        {
            case 0:
                // Joda DateTime.toString produces ISO 8601 text, which DateTime.parse in
                // setProperty reads back.
                return this.createdAt.toString();
            case 1:
                // FormTypeId is the only field here with a null check; createdAt, id, status and
                // ownerId are dereferenced directly, so they must be set before serializing.
                return this.formTypeId == null ? null : this.formTypeId.toString();
            case 2:
                return this.id.toString();
            case 3:
                return this.lastMessageSent;
            case 4:
                return this.status.name();
            case 5:
                // The payload is returned as an object rather than a string, to be serialized as
                // its own nested type.
                return this.taskData;
            case 6:
                return this.userName;
            case 7:
                return this.ownerId.toString();
            case 8:
                return this.sourceServiceName;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        // Must match the nine cases in each indexed method.
        return 9;
    }

    /**
     * Fills in the name and type of the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        // No namespace is assigned in this method, unlike TaskData and TaskMessage.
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
                propertyInfo.h = "LastMessageSent";
                propertyInfo.l = g.b;
                break;
            case 4:
                propertyInfo.h = "Status";
                propertyInfo.l = g.b;
                break;
            case 5:
                propertyInfo.h = "TaskData";
                // The payload is typed by its class, so it is read back as a TaskData instance for
                // setProperty index 5.
                propertyInfo.l = TaskData.class;
                break;
            case 6:
                propertyInfo.h = "UserName";
                propertyInfo.l = g.b;
                break;
            case 7:
                propertyInfo.h = "OwnerId";
                propertyInfo.l = g.b;
                break;
            case 8:
                propertyInfo.h = "SourceServiceName";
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
                // The text must be a date-time that Joda can parse, such as the output of toString
                // above.
                this.createdAt = DateTime.parse((String) o);
                break;
            case 1:
                // UUID.fromString expects the canonical hyphenated form and throws
                // IllegalArgumentException otherwise.
                this.formTypeId = UUID.fromString((String) o);
                break;
            case 2:
                this.id = UUID.fromString((String) o);
                break;
            case 3:
                this.lastMessageSent = (String) o;
                break;
            case 4:
                // For example, "Requested" becomes TaskState.Requested; a name outside the enum
                // throws IllegalArgumentException.
                this.status = TaskState.valueOf((String) o);
                break;
            case 5:
                // The cast assumes the payload was already read as a TaskData object, as declared
                // for index 5.
                this.taskData = (TaskData) o;
                break;
            case 6:
                this.userName = (String) o;
                break;
            case 7:
                this.ownerId = UUID.fromString((String) o);
                break;
            case 8:
                this.sourceServiceName = (String) o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
