/*
 * Fetches the full user messages for a list of IDs from the messaging service and keeps them for
 * getMessages(). execute() resolves the messaging URL, authenticates as the current user and makes
 * one getUserMessages call. Service faults go through fail(), with auth-error codes marked
 * recoverable. Exceptions from the service lookup or URL parsing are not caught and leave run()
 * without completing.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.messaging.MessagingService;
import com.renvaro.services.messaging.UserMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Downloads a number of user messages from the messaging service.
 */
public class GetMessagesRequest extends CommsRequest
{
	/**
	 * Held by reference and sent as given, so duplicates or an empty list reach the service
	 * unchanged.
	 */
	private List<UUID> messageIds;
	/**
	 * Null until the call succeeds. A later failed run keeps the previous list.
	 */
	private List<UserMessage> messages;

	/**
	 * Gets the messages.
	 *
	 * @return the messages
	 */
	public List<UserMessage> getMessages()
	{
		return this.messages;
	}

	/**
	 * Instantiates a new gets the messages request.
	 *
	 * @param messageIds the message ids
	 */
	public GetMessagesRequest(List<UUID> messageIds)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_get_messages), CommsRequestType.Download, 70);

		this.messageIds = messageIds;
	}

	@Override
	protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
	{
		URL messagingUrl = new URL(ServiceLocator
				.Instance
				.requestService("Messaging"));

		AuthSession authSession = CredentialsManager
				.getInstance()
				.getCurrentCredentials();

		String userName = authSession.getName();

		MessagingService ms = new MessagingService(
				messagingUrl,
				Settings.Defaults.isKeepAliveHttps(),
				userName,
				authSession.getAuthToken());

		try
		{
			this.messages = ms.getUserMessages(this.messageIds);
		}
		catch (ServiceFaultException e)
		{
			boolean isAuthError = CommsScheduler.isAuthError(e.getFault().getCode());
			// An auth-error code marks the failure recoverable; other fault codes do not.
			this.fail(e, isAuthError);
		}
	}
}
