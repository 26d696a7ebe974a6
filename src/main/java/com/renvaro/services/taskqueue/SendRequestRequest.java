/*
 * Request for the SendRequest operation. Its one property, message, is a whole TaskMessage object
 * rather than text, and getPropertyInfo supplies TaskMessage.class for it.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class SendRequestRequest extends ServiceOperation {
	private TaskMessage message;

	public SendRequestRequest() {
		super("SendRequest");
	}

	public void setMessage(TaskMessage message) {
		this.message = message;
	}

	public String getSoapAction() {
		return "http://tempuri.org/ITaskQueueService/SendRequest";
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.message;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "message";
			info.l = TaskMessage.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The conditional gives the same result as a plain cast, because casting null yields
			// null; a non-null value of another type throws ClassCastException.
			this.message = value == null ? null : (TaskMessage) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
