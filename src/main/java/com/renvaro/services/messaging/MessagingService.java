/*
 * SOAP client for the messaging service. Each public method builds one request object and wraps it
 * with newRequest. Acknowledge, mark-as-read and mark-as-deleted call invoke and return nothing;
 * the two fetch methods register response types on the envelope, call execute and unwrap the list
 * from the typed response. A null response from execute becomes a null list rather than an
 * exception. The static namespace is shared by the request and response classes in this package.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class MessagingService extends SoapClientBase {
    /**
     * Unlike LoggingService, passes a user name and auth token to SoapClientBase along with the
     * URL and keep-alive flag.
     */
    public MessagingService(URL url, boolean keepAlive, String userName, String authToken) {
        super(url, keepAlive, userName, authToken);
    }

    /**
     * Base namespace; each SOAP action is this value plus /IMessagingService/ and the operation
     * name.
     */
    static String namespace = "http://schemas.vendor.example/2009/01/Mobile";

    public List<UserMessageStatus> fetchMessageUpdates(List<UserMessageStatus> currentStatus) throws ServiceFaultException {
        GetUserMessageUpdates request = new GetUserMessageUpdates();
        // Wraps the caller's statuses so they serialize as the currentMessages element.
        request.setCurrentMessages(new UserMessageStatusList(currentStatus));
        RequestEnvelope requestEnvelope = newRequest(request);
        GetUserMessageUpdatesResponse.registerTypes(requestEnvelope);
        // Types are registered after newRequest and before execute, on the same envelope.
        return parseMessageUpdates(requestEnvelope, request.getSoapAction());
    }

    private List<UserMessageStatus> parseMessageUpdates(RequestEnvelope requestEnvelope, String soapAction) {
        GetUserMessageUpdatesResponse response = execute(new ServiceCall<GetUserMessageUpdatesResponse>(requestEnvelope, soapAction));
        // Null from execute gives null, so callers must handle null as well as an empty list.
        return response == null ? null : response.getMessageUpdates();
    }

    public void acknowledgeMessages(List<UUID> messageIds) throws ServiceFaultException {
        AcknowledgeMessages request = new AcknowledgeMessages();
        request.setMessageIds(messageIds);
        // No response type is registered; invoke gets only the envelope and SOAP action.
        invoke(newRequest(request), request.getSoapAction());
    }

    public void markMessageAsRead(UUID messageId) throws ServiceFaultException {
        MarkMessageAsRead request = new MarkMessageAsRead();
        request.setMessageId(messageId);
        invoke(newRequest(request), request.getSoapAction());
    }

    public List<UserMessage> getUserMessages(List<UUID> messageIds) throws ServiceFaultException {
        GetUserMessages request = new GetUserMessages();
        request.setMessageIds(messageIds);
        RequestEnvelope requestEnvelope = newRequest(request);
        GetUserMessagesResponse.registerTypes(requestEnvelope);
        return parseUserMessages(requestEnvelope, request.getSoapAction());
    }

    /**
     * Public, unlike parseMessageUpdates; it expects an envelope on which
     * GetUserMessagesResponse.registerTypes has already run.
     */
    public List<UserMessage> parseUserMessages(RequestEnvelope requestEnvelope, String soapAction) {
        GetUserMessagesResponse response = execute(new ServiceCall<GetUserMessagesResponse>(requestEnvelope, soapAction));
        return response == null ? null : response.getMessages();
    }

    public void markMessageAsDeleted(UUID messageId) throws ServiceFaultException {
        MarkMessageAsDeleted request = new MarkMessageAsDeleted();
        request.setMessageId(messageId);
        invoke(newRequest(request), request.getSoapAction());
    }
}
