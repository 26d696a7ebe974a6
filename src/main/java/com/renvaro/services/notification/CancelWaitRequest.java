/*
 * Request for the CancelWait operation, which has no parameters; NotificationService2.cancelWait
 * builds it and sends it with the action from getSoapAction.
 */
package com.renvaro.services.notification;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class CancelWaitRequest extends ServiceOperation {
	protected CancelWaitRequest() {
		super("CancelWait");
	}

	public String getSoapAction() {
		return "http://tempuri.org/INotificationService/CancelWait";
	}

	// ServiceOperation implementation

	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	/**
	 * With no properties, these two do nothing for any index, while getProperty throws.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
