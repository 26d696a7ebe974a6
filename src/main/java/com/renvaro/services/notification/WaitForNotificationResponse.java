/*
 * Reply to WaitForNotification holding one NotificationWaitResult, which NotificationService2
 * returns through getResult.
 */
package com.renvaro.services.notification;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class WaitForNotificationResponse extends ServiceResponse {
	private NotificationWaitResult result;

	public WaitForNotificationResponse() {
		super("WaitForNotificationResponse");
	}

	/**
	 * Passes three element names under one namespace to envelope.a, with the reply, result and
	 * notification classes; NotificationService2 calls this on each wait envelope before sending.
	 */
	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/",
				"WaitForNotificationResponse",
				WaitForNotificationResponse.class);
		envelope.a("http://tempuri.org/",
				"WaitForNotificationResult", NotificationWaitResult.class);
		envelope.a("http://tempuri.org/", "Notification",
				NotificationInfo.class);
	}

	public NotificationWaitResult getResult() {
		return result;
	}

	// ServiceResponse implementation

	@Override
	public Object getProperty(int index) {
		// These accessors ignore index, because the single result is the only property.
		return result;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		info.h = "WaitForNotificationResult";
		info.l = NotificationWaitResult.class;
	}

	@Override
	public void setProperty(int index, Object value) {
		result = (NotificationWaitResult) value;
	}
}
