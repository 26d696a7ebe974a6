package com.renvaro.services.notification;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.SoapClientBase;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * SOAP based client for the Notification Service
 */
public class NotificationService2 extends SoapClientBase {
	public NotificationService2(URL uri, boolean keepAlive, String userName,
			String password) {
		super(uri, keepAlive, userName, password);
	}

	/**
	 * Acknowledges a notification. A null id is sent as EMPTY_UUID.
	 */
	public void acknowledgeNotification(UUID notificationId) {
		AcknowledgeNotificationRequest request = new AcknowledgeNotificationRequest();
		request.setNotificationId(notificationId);

		RequestEnvelope envelope = newRequest(request);
		// The response types are registered before sending so the reply maps to
		// AcknowledgeNotificationResponse.
		AcknowledgeNotificationResponse.registerTypes(envelope);

		sendAcknowledgeRequest(envelope, request.getSoapAction());
	}

	private void sendAcknowledgeRequest(RequestEnvelope envelope,
			String soapAction) {
		execute(new ServiceCall<AcknowledgeNotificationResponse>(envelope, soapAction));
	}

	/**
	 * Drops the connections of the calls in progress at once, rather than asking the
	 * server to end the pending wait as {@link #cancelWait()} does.
	 */
	public void abort() {
		cancelAll();
	}

	public void cancelWait() {
		CancelWaitRequest request = new CancelWaitRequest();

		// No response types are registered for this call, unlike the acknowledge and wait calls.
		sendCancelWaitRequest(newRequest(request), request.getSoapAction());
	}

	private void sendCancelWaitRequest(RequestEnvelope envelope,
			String soapAction) {
		invoke(envelope, soapAction);
	}

	/**
	 * Blocks for up to the given number of seconds while the server waits for a notification.
	 */
	public NotificationWaitResult waitForNotification(int secondsToWait) throws SocketTimeoutException {
		WaitForNotificationRequest request = new WaitForNotificationRequest(
				secondsToWait);

		RequestEnvelope envelope = newRequest(request);
		WaitForNotificationResponse.registerTypes(envelope);

		// The call timeout allows ten seconds beyond the server-side wait
		WaitForNotificationResponse response = execute(new ServiceCall<WaitForNotificationResponse>(
				envelope, request.getSoapAction(), (int) TimeUnit.SECONDS
						.toMillis(secondsToWait + 10)));
		return response.getResult();
	}
}
