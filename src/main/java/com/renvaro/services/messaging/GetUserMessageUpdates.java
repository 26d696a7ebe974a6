/*
 * Request for the GetUserMessageUpdates operation, carrying the caller's current message statuses
 * as one UserMessageStatusList at index 0. MessagingService creates it through the protected
 * constructor and sets the list, and the index methods hand that list and its class to the
 * serializer.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetUserMessageUpdates extends ServiceOperation {
    private static final String soapAction = MessagingService.namespace + "/IMessagingService/GetUserMessageUpdates";
    /**
     * Statuses the client already holds, wrapped so they serialize as the currentMessages element.
     */
    private UserMessageStatusList currentMessages;

    protected GetUserMessageUpdates() {
        super(MessagingService.namespace, "GetUserMessageUpdates");
    }

    public void setCurrentMessages(UserMessageStatusList currentMessages) {
        this.currentMessages = currentMessages;
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.currentMessages;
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
                propertyInfo.h = "currentMessages";
                // Declared by class rather than by a descriptor instance, unlike the GUID arrays
                // in AcknowledgeMessages and GetUserMessages.
                propertyInfo.l = UserMessageStatusList.class;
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
                // Null is stored as null; any non-null value must be a UserMessageStatusList, or
                // the cast throws ClassCastException.
                this.currentMessages = (object == null) ? null : (UserMessageStatusList) object;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
