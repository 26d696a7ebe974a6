/*
 * Response of GetUserMessageUpdates, holding one property: the list of UserMessageStatus updates
 * from the service. registerTypes maps both the response element and its result element on the
 * envelope, the latter with the shared resultType descriptor. getPropertyInfo reports the same
 * result name and UserMessageStatusArrayInfo class, so registration and property lookup agree.
 * setProperty stores the list that arrives at index 0, and getMessageUpdates returns it.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.a.g;

public class GetUserMessageUpdatesResponse extends ServiceResponse {
    /**
     * Static, so one descriptor for the result element is shared by every response object and
     * every registration.
     */
    private static UserMessageStatusArrayDescriptor resultType =
            new UserMessageStatusArrayDescriptor("GetUserMessageUpdatesResult");

    public GetUserMessageUpdatesResponse() {
        super("GetUserMessageUpdatesResponse");
    }

    /**
     * Must be called on each new envelope before execute; MessagingService does so in
     * fetchMessageUpdates.
     */
    static void registerTypes(RequestEnvelope requestEnvelope) {
        requestEnvelope.a(MessagingService.namespace, "GetUserMessageUpdatesResponse",
                GetUserMessageUpdatesResponse.class);
        requestEnvelope.a(MessagingService.namespace, "GetUserMessageUpdatesResult",
                UserMessageStatusArrayInfo.class, resultType);
    }

    /**
     * Single source of the result element name used by getPropertyInfo; keep it equal to the name
     * passed to resultType and registerTypes.
     */
    protected String getResultName() {
        return "GetUserMessageUpdatesResult";
    }

    public List<UserMessageStatus> getMessageUpdates() {
        return this.messageUpdates;
    }

    private List<UserMessageStatus> messageUpdates;

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.messageUpdates;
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
                propertyInfo.h = getResultName();
                propertyInfo.l = UserMessageStatusArrayInfo.class;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                // Unchecked cast: the list's item types are not checked here, so a mismatch shows
                // up only when items are read.
                this.messageUpdates = (List<UserMessageStatus>) object;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
