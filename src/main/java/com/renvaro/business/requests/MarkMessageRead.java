/*
 * Marks one message as read on the messaging service. Each run of execute resolves the "Messaging"
 * address, creates a client with the current credentials, and sends the message ID given to the
 * constructor.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.R;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.messaging.MessagingService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class MarkMessageRead extends CommsRequest {

    private UUID messageID;

    public MarkMessageRead(final UUID messageID) {
        // The description is a localised string. setRetryable is never called here, unlike the
        // reference and event requests.
        super(AppContext.getContext().getString(R.string.business_marking_message_as_read), CommsRequestType.Request, 40);
        this.messageID = messageID;
    }

    @Override
    protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException {
        URL uri = new URL(ServiceLocator.Instance.requestService("Messaging"));
        AuthSession auth = CredentialsManager.getInstance().getCurrentCredentials();
        MessagingService service = new MessagingService(uri, Settings.Defaults.isKeepAliveHttps(), auth.getName(), auth.getAuthToken());
        try {
            service.markMessageAsRead(messageID);
        } catch (ServiceFaultException e) {
            // Only ServiceFaultException is caught; its fault code decides the authentication flag
            // passed to fail. Other checked exceptions leave execute unhandled.
            fail(e, CommsScheduler.isAuthError(e.getFault().getCode()));
        }
    }
}
