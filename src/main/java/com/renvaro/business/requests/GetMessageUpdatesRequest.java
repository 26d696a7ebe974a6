/*
 * Sends a list of message status entries to the messaging service and keeps the statuses it
 * returns. execute() resolves the messaging URL, builds a MessagingService with the current user's
 * name and token, and calls fetchMessageUpdates once. Auth-error fault codes become recoverable
 * failures and any other fault a non-recoverable one. Service lookup and URL errors propagate from
 * run() without completing the request.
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
import com.renvaro.services.messaging.UserMessageStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Downloads updates for a number of user messages from the messaging service.
 */
public class GetMessageUpdatesRequest extends CommsRequest
{
	/**
	 * Passed to the service as given; nothing here checks it for null or empty.
	 */
	private List<UserMessageStatus> updateRequests;
	/**
	 * Null until a call succeeds. After a fault it is left as an earlier run set it.
	 */
	private List<UserMessageStatus> fetchedUpdates;

	/**
	 * Gets the fetched updates.
	 *
	 * @return the fetched updates
	 */
	public List<UserMessageStatus> getFetchedUpdates()
	{
		return this.fetchedUpdates;
	}

	/**
	 * Instantiates a new gets the message updates request.
	 *
	 * @param updateRequests the update requests
	 */
	public GetMessageUpdatesRequest(List<UserMessageStatus> updateRequests)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_get_message_updates), CommsRequestType.Download, 70);

		this.updateRequests = updateRequests;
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
			this.fetchedUpdates = ms.fetchMessageUpdates(this.updateRequests);
		}
		catch (ServiceFaultException e)
		{
			boolean isAuthError = CommsScheduler.isAuthError(e.getFault().getCode());
			// For example, a fault whose code CommsScheduler classes as an auth error makes
			// isExceptionRecoverable() true, and any other code makes it false.
			this.fail(e, isAuthError);
		}
	}
}
