package com.renvaro.services.notification;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class WaitForNotificationResponse extends ServiceResponse {
	private NotificationWaitResult result;

	public WaitForNotificationResponse() {
		super("WaitForNotificationResponse");
	}

	static void registerTypes(RequestEnvelope envelope) {
		envelope.registerType("http://tempuri.org/",
				"WaitForNotificationResponse",
				WaitForNotificationResponse.class);
		envelope.registerType("http://tempuri.org/",
				"WaitForNotificationResult", NotificationWaitResult.class);
		envelope.registerType("http://tempuri.org/", "Notification",
				NotificationInfo.class);
	}

	public NotificationWaitResult getResult() {
		return result;
	}

	// ServiceResponse implementation

	@Override
	public Object getProperty(int index) {
		return result;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "WaitForNotificationResult";
		info.type = NotificationWaitResult.class;
	}

	@Override
	public void setProperty(int index, Object value) {
		result = (NotificationWaitResult) value;
	}
}
