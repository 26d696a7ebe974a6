/*
 * Holds one task payload (content bytes, a compression flag, a format and attachments) and exposes
 * it as four indexed properties for SOAP serialization. getProperty and setProperty mirror each
 * other: content travels as Base64 text and format as the enum name, so a value written by one is
 * read back by the other. getDataAsString turns the stored bytes back into text and decompresses
 * them first when the compressed flag is set.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.common.CompressedTextCodec;
import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;

public class TaskData extends ServiceType
{
    /**
     * Created once per instance and handed to getPropertyInfo as the type value for index 0, in
     * place of a class.
     */
    private AttachmentInfoArrayInfo attachmentType;
    private byte[] content;
    private boolean compressed;
    private DataFormat format;

    private Collection<AttachmentInfo> attachments;

    public TaskData()
    {
        super("TaskData");

        this.attachmentType = new AttachmentInfoArrayInfo();
        this.attachments = null;
        this.content = null;
        this.compressed = false;
        // New payloads start as Xml until setFormat or setProperty index 3 replaces the format.
        this.format = DataFormat.Xml;
    }

    public Collection<AttachmentInfo> getAttachments()
    {
        return this.attachments;
    }

    public void setAttachments(Collection<AttachmentInfo> value)
    {
        this.attachments = value;
    }

    public byte[] getContent()
    {
        return this.content;
    }

    public void setContent(byte[] value)
    {
        this.content = value;
    }

    public boolean isCompressed()
    {
        return this.compressed;
    }

    public void setCompressed(boolean value)
    {
        this.compressed = value;
    }

    public DataFormat getFormat()
    {
        return this.format;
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
        // Indices 0 to 3 must map to the same fields here, in getPropertyInfo and in setProperty,
        // and the count must match getPropertyCount.
        switch(index)
        {
            case 0:
                return this.attachments;
            case 1:
                return this.compressed;
            case 2:
                // Base64.DEFAULT output can contain line breaks, and Base64.decode with the same
                // flag accepts them in setProperty.
                return Base64.encodeToString(this.content, Base64.DEFAULT);
            case 3:
                // name() yields "Xml" or "Json", which DataFormat.valueOf in setProperty parses
                // back.
                return this.format.name();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled by the three indexed methods.
        return 4;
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
                propertyInfo.h = "Attachments";
                // The attachment collection uses its own descriptor object, while the other three
                // properties use static values on g.
                propertyInfo.l = this.attachmentType;
                break;
            case 1:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "Compressed";
                propertyInfo.l = g.e;
                break;
            case 2:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "Content";
                propertyInfo.l = g.b;
                break;
            case 3:
                propertyInfo.i = TaskQueueService.namespace;
                propertyInfo.h = "Format";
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
                this.attachments = (Collection<AttachmentInfo>) o;
                break;
            case 1:
                // The incoming value must already be a Boolean, because the cast unboxes it
                // directly.
                this.compressed = (Boolean) o;
                break;
            case 2:
                // Reverses the Base64 step in getProperty; for example, "QUJD" becomes the three
                // bytes of "ABC".
                this.content = Base64.decode((String) o, Base64.DEFAULT);
                break;
            case 3:
                // valueOf needs the exact enum name; any other text throws
                // IllegalArgumentException.
                this.format = DataFormat.valueOf((String) o);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getDataAsString() throws IOException
    {
        // The compressed flag selects the path, so it must describe how content was actually
        // stored.
        if(this.compressed)
        {
            // Decompression is delegated to CompressedTextCodec, and its IOException propagates to
            // the caller.
            return CompressedTextCodec.decompressToString(this.content);
        }
        else
        {
            // Uncompressed bytes are decoded with the platform default charset.
            return new String(this.content);
        }
    }
}
