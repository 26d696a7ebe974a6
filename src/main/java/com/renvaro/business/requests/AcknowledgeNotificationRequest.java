/*
 * Acknowledges a single notification with the notification service. Only the notification's ID is
 * kept at construction. execute() resolves the service URL, builds a client from the current
 * credentials and calls acknowledgeNotification. No fault handling is done here, so an exception
 * from the call leaves run() before complete() is reached.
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
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.services.notification.NotificationService2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class AcknowledgeNotificationRequest extends CommsRequest
{
	private UUID notificationId;

	/**
	 * Instantiates a new acknowledge notification request.
	 *
	 * @param notification the notification to acknowledge
	 */
	public AcknowledgeNotificationRequest(NotificationInfo notification)
	{
		super(AppContext
				.getInstance()
				.getString(R.string.business_acknowledging_notification), CommsRequestType.Request, 60);

		// The notification is read immediately, so a null notification fails in the constructor.
		// Only the UUID reference is kept, not the NotificationInfo itself.
		this.notificationId = notification.getNotificationId();
	}

	@Override
	protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
	{
		URL notificationsUrl = new URL(ServiceLocator
				.Instance
				.requestService("Notification"));
		AuthSession authSession = CredentialsManager
				.getInstance()
				.getCurrentCredentials();

		NotificationService2 ns = new NotificationService2(
				notificationsUrl,
				Settings.Defaults.isKeepAliveHttps(),
				authSession.getName(),
				authSession.getAuthToken());

		ns.acknowledgeNotification(notificationId);
	}
}
