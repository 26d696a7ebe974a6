/*
 * Request for the AcknowledgeNotification operation, carrying one notification id as its only
 * property; NotificationService2 sets the id, wraps the request in an envelope and sends it with
 * the action from getSoapAction.
 */
package com.renvaro.services.notification;

import com.renvaro.common.Constants;
import com.renvaro.common.StringUtils;
import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;
import java.util.UUID;

public class AcknowledgeNotificationRequest extends ServiceOperation {
	/**
	 * Starts at Constants.EMPTY_UUID so an unset id still has a value to send.
	 */
	private UUID notificationId = Constants.EMPTY_UUID;

	public AcknowledgeNotificationRequest() {
		super("AcknowledgeNotification");
	}

	public UUID getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(UUID notificationId) {
		this.notificationId = notificationId;
	}

	public String getSoapAction() {
		return "http://tempuri.org/INotificationService/AcknowledgeNotification";
	}

	// ServiceOperation implementation

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// A null id set through setNotificationId is sent as Constants.EMPTY_UUID instead.
			return getNotificationId() == null ? Constants.EMPTY_UUID.toString() : this
					.getNotificationId().toString();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "notificationId";
			info.l = g.b;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			String s = (String) value;
			// Null or empty text maps to Constants.EMPTY_UUID; any other text that is not a UUID
			// makes UUID.fromString throw IllegalArgumentException.
			setNotificationId(StringUtils.isNullOrEmpty(s) ? Constants.EMPTY_UUID : UUID.fromString(s));
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
