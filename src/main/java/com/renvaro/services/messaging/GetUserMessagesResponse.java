/*
 * Response of GetUserMessages, holding the list of UserMessage objects returned by the service.
 * registerTypes maps the response element and the GetUserMessagesResult element, the latter to
 * ArrayOfUserMessage with the shared UserMessageList marshaller. setProperty stores the list at
 * index 0 and getMessages returns it.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.a.g;

public class GetUserMessagesResponse extends ServiceResponse {
    /**
     * Static marshaller named after the result element, shared by all responses and registrations.
     */
    private static UserMessageList resultType = new UserMessageList("GetUserMessagesResult");

    public GetUserMessagesResponse() {
        super("GetUserMessagesResponse");
    }

    /**
     * MessagingService calls this on each envelope before execute, in getUserMessages.
     */
    static void registerTypes(RequestEnvelope requestEnvelope) {
        requestEnvelope.a(MessagingService.namespace, "GetUserMessagesResponse",
                GetUserMessagesResponse.class);
        requestEnvelope.a(MessagingService.namespace, "GetUserMessagesResult",
                ArrayOfUserMessage.class, resultType);
    }

    protected String getResultName() {
        return "GetUserMessagesResult";
    }

    public List<UserMessage> getMessages() {
        return this.messages;
    }

    private List<UserMessage> messages;

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.messages;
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
                propertyInfo.l = ArrayOfUserMessage.class;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                // Unchecked cast; item types are only checked when entries are used as
                // UserMessage.
                this.messages = (List<UserMessage>) object;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
