/*
 * Request for the messaging service's AcknowledgeMessages operation, with one property: the
 * message IDs as a GuidArrayElement. setMessageIds builds that element from UUIDs, getProperty
 * returns it at index 0, and getPropertyInfo pairs it with the GuidArrayProperty descriptor in
 * messageIdsType. The constructor is protected, so MessagingService in this package creates it.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.GuidArrayElement;
import com.renvaro.services.GuidArrayProperty;
import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.repackage.a.g;

public class AcknowledgeMessages extends ServiceOperation {
    /**
     * Built from the shared namespace plus /IMessagingService/AcknowledgeMessages.
     */
    private static final String soapAction = MessagingService.namespace + "/IMessagingService/AcknowledgeMessages";
    private GuidArrayElement messageIds;
    /**
     * Descriptor for index 0, created per request; its item namespace and item name, guid, match
     * those given in setMessageIds.
     */
    @SuppressWarnings("rawtypes")
    private GuidArrayProperty messageIdsType = new GuidArrayProperty(MessagingService.namespace, "messageIds",
            "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid");

    protected AcknowledgeMessages() {
        super(MessagingService.namespace, "AcknowledgeMessages");
    }

    /**
     * Replaces any earlier element, so a second call overwrites the IDs rather than adding to
     * them.
     */
    public void setMessageIds(List<UUID> ids) {
        this.messageIds = GuidArrayElement.ofGuids("http://tempuri.org/", "messageIds",
                "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid", ids);
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.messageIds;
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
                propertyInfo.h = "messageIds";
                propertyInfo.l = this.messageIdsType;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    public String getSoapAction() {
        return soapAction;
    }

    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                // Takes an already built element as is; a value of another type throws
                // ClassCastException.
                this.messageIds = (GuidArrayElement) object;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
