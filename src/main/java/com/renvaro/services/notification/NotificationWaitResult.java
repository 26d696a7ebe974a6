/*
 * Pairs a NotificationPendingStatus with the NotificationInfo it refers to, as returned by
 * NotificationService2.waitForNotification. Index 0 is the nested notification object and index 1
 * is the status as text, converted in each direction with toString and parseValue.
 */
package com.renvaro.services.notification;

import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

/**
 * Representation of the data returned by a call to WaitForNotification
 */
public class NotificationWaitResult extends ServiceType {
	public NotificationWaitResult() {
		super("NotificationWaitResult");
	}

	private NotificationInfo notification;
	private NotificationPendingStatus status;

	public NotificationInfo getNotification() {
		return notification;
	}

	public NotificationPendingStatus getStatus() {
		return status;
	}

	// ServiceType implementation

	@Override
	public Object getProperty(int index) {
		Object returnValue;
		switch (index) {
		case 0:
			returnValue = notification;
			break;
		case 1:
			// Expects status to be set, and writes the enum name so that parseValue can read it
			// back.
			returnValue = status.toString();
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return returnValue;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "Notification";
			// Index 0 names the NotificationInfo class instead of g.b, which matches the nested
			// object that setProperty casts to.
			info.l = NotificationInfo.class;
			break;
		case 1:
			info.h = "Status";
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
			notification = (NotificationInfo) value;
			break;
		case 1:
			status = NotificationPendingStatus.parseValue((String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
