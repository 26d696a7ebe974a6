/*
 * Request for the WaitForNotification operation with a single integer property, the number of
 * seconds the server may wait; NotificationService2 adds ten seconds to this for its own call
 * timeout.
 */
package com.renvaro.services.notification;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class WaitForNotificationRequest extends ServiceOperation {
	private int secondsToWait;

	protected WaitForNotificationRequest(int timeout) {
		super("WaitForNotification");
		secondsToWait = timeout;
	}

	public String getSoapAction() {
		return "http://tempuri.org/INotificationService/WaitForNotification";
	}

	// ServiceOperation implementation

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// Returned boxed as an Integer, while setProperty reads the value back from text.
			return secondsToWait;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "secondsToWait";
			info.l = g.c;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Text that is not an integer makes Integer.parseInt throw NumberFormatException.
			secondsToWait = Integer.parseInt((String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
