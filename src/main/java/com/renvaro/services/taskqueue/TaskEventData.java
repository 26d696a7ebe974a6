/*
 * Extends TaskEventMessage with a block of data bytes, an offset and a format, added as properties
 * 11 to 13 after the inherited ones. Each indexed method handles those three indices itself and
 * passes every other index to the superclass, which is why getPropertyCount reports 14. Data
 * travels as Base64 text and format as the enum name, matching the conversions in setProperty.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class TaskEventData extends TaskEventMessage
{
    private byte[] data;
    private int offset;
    private DataFormat format;

    public TaskEventData()
    {
        super("TaskEventData");

        this.data = null;
        // The offset starts at 0 until setOffset or setProperty index 12 changes it.
        this.offset = 0;
        this.format = DataFormat.Xml;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public void setData(byte[] value)
    {
        this.data = value;
    }

    public int getOffset()
    {
        return this.offset;
    }

    public void setOffset(int value)
    {
        this.offset = value;
    }

    public void setFormat(DataFormat value)
    {
        this.format = value;
    }

    /**
     * Returns the serialized value of the property at the given index.
     */
    @Override
    public Object getProperty(int index) {
        switch(index)
        {
            case 11:
                return Base64.encodeToString(this.data, Base64.DEFAULT);
            case 12:
                return this.offset;
            case 13:
                return this.format.name();
            default:
                // Indices below 11 belong to TaskEventMessage, so they are answered by the
                // superclass.
                return super.getProperty(index);
        }
    }

    @Override
    public int getPropertyCount() {
        // Counts the inherited properties plus the three added here; adding a field means raising
        // this number and adding a case to each indexed method.
        return 14;
    }

    /**
     * Fills in the name, namespace and type of the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch(i)
        {
            case 11:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "Data";
                propertyInfo.l = g.b;
                break;
            case 12:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "Offset";
                // Offset is the one added property described with g.c; Data and Format use g.b.
                propertyInfo.l = g.c;
                break;
            case 13:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "Format";
                propertyInfo.l = g.b;
                break;
            default:
                // Delegates so that the inherited indices keep their own descriptions.
                super.getPropertyInfo(i, hashtable, propertyInfo);
                break;
        }
    }

    /**
     * Sets the property at the given index from its serialized value.
     */
    @Override
    public void setProperty(int i, Object o) {
        switch(i)
        {
            case 11:
                this.data = Base64.decode((String) o, Base64.DEFAULT);
                break;
            case 12:
                // Expects an Integer and unboxes it, mirroring the int returned for index 12 in
                // getProperty.
                this.offset = (Integer) o;
                break;
            case 13:
                // Only "Xml" or "Json" parse here; any other name throws IllegalArgumentException.
                this.format = DataFormat.valueOf((String) o);
                break;
            default:
                super.setProperty(i, o);
                break;
        }
    }
}
