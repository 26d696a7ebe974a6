/*
 * Request for the MarkMessageAsRead operation, carrying one message ID under the element name id.
 * The UUID is turned into text in getProperty and parsed back in setProperty. MessagingService
 * fills it and sends it with invoke, which returns no data.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.Constants;
import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.a.g;

public class MarkMessageAsRead extends ServiceOperation {
    private static final String soapAction = MessagingService.namespace + "/IMessagingService/MarkMessageAsRead";
    /**
     * Required before serialization: getProperty dereferences it without a null check.
     */
    private UUID messageId;

    public MarkMessageAsRead() {
        super(MessagingService.namespace, "MarkMessageAsRead");
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setMessageId(UUID messageId) {
        this.messageId = messageId;
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                // The UUID's canonical text form, hyphens included.
                return this.messageId.toString();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch (i) {
            case 0: {
                propertyInfo.h = "id";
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
                // Null maps to Constants.EMPTY_UUID; other text, including an empty string, must
                // parse as a UUID or IllegalArgumentException is thrown.
                this.messageId = (object == null) ? Constants.EMPTY_UUID : UUID.fromString((String) object);
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
