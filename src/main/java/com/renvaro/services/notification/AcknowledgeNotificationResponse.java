/*
 * Empty reply to AcknowledgeNotification: it has no properties, so every indexed accessor throws
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.notification;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class AcknowledgeNotificationResponse extends ServiceResponse {
	public AcknowledgeNotificationResponse() {
		super("AcknowledgeNotificationResponse");
	}

	/**
	 * Passes the reply element name and its namespace to envelope.a together with this class;
	 * NotificationService2 calls it on each acknowledge envelope before sending.
	 */
	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/",
				"AcknowledgeNotificationResponse",
				AcknowledgeNotificationResponse.class);
	}

	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new IndexOutOfBoundsException();
	}
}
