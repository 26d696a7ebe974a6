/*
 * Holds the three request fields of the logging service's AddLogEntryAttachment SOAP operation and
 * exposes them by index for serialization: index 0 is the log entry UUID, 1 the file name and 2
 * the file bytes. getPropertyCount, getProperty, getPropertyInfo and setProperty must keep that
 * order, because the index is the only link between a field and its element name. File bytes
 * travel as Base64 text: getProperty encodes them on the way out and setProperty decodes them on
 * the way in.
 */
package com.renvaro.services.logging;

import android.util.Base64;

import com.renvaro.common.Constants;
import com.renvaro.common.StringUtils;
import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.a.g;

public class AddLogEntryAttachment extends ServiceOperation {
    private UUID logEntryId;
    private String fileName;
    /**
     * Raw attachment bytes, kept as bytes and converted to Base64 text only in getProperty and
     * setProperty.
     */
    private byte[] fileData;

    public AddLogEntryAttachment() {
        super("AddLogEntryAttachment");
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public UUID getLogEntryId() {
        return this.logEntryId;
    }

    public void setLogEntryId(UUID logEntryId) {
        this.logEntryId = logEntryId;
    }

    public byte[] getFileData() {
        return this.fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getSoapAction() {
        return "http://tempuri.org/ILoggingService/AddLogEntryAttachment";
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each index switch below, so valid indexes are 0 to 2.
        return 3;
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return getLogEntryId();
            case 1:
                return getFileName();
            case 2: {
                byte[] data = getFileData();
                // Null bytes stay null instead of becoming an empty Base64 string; flag 0 is
                // Base64.DEFAULT, which wraps long output into lines.
                return (data == null) ? null : Base64.encodeToString(data, 0);
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch (i) {
            case 0: {
                propertyInfo.h = "logEntryId";
                propertyInfo.l = g.b;
                return;
            }
            case 1: {
                propertyInfo.h = "fileName";
                propertyInfo.l = g.b;
                return;
            }
            case 2: {
                propertyInfo.h = "fileData";
                propertyInfo.l = g.b;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                String uuid = (String) object;
                // A null or empty string becomes Constants.EMPTY_UUID; any other text must be a
                // valid UUID, or UUID.fromString throws IllegalArgumentException.
                setLogEntryId((StringUtils.isNullOrEmpty(uuid) ? Constants.EMPTY_UUID : UUID.fromString(uuid)));
                return;
            }
            case 1: {
                setFileName((String) object);
                return;
            }
            case 2: {
                String data = (String) object;
                // Null or empty text maps back to null bytes, the reverse of getProperty sending
                // null for null bytes.
                if (StringUtils.isNullOrEmpty(data)) {
                    setFileData((byte[]) null);
                } else {
                    setFileData(Base64.decode(data, 0));
                }
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
