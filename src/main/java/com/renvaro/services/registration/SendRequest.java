/*
 * Request for SendRequest that carries one TaskMessage as property 0, named message.
 * getPropertyInfo declares TaskMessage as the type of that property.
 */
package com.renvaro.services.registration;

import com.renvaro.services.ServiceOperation;
import com.renvaro.services.taskqueue.TaskMessage;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class SendRequest extends ServiceOperation {

    private TaskMessage message;
    
	public SendRequest() {
		super("SendRequest");
	}

	public void setMessage(TaskMessage message) {
		this.message = message;
	}

	@Override
	public String getSoapAction() {
		return "http://tempuri.org/IRegistrationService/SendRequest";
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
		case 0:
			return this.message;
		default:
			// Only index 0 is valid, matching the count of 1.
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(final int index, final Hashtable table, final g info) {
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
	public void setProperty(final int index, final Object value) {
		switch (index) {
		case 0:
			// Any non-null value must be a TaskMessage, or the cast throws ClassCastException.
			// Null stays null.
			this.message = value == null ? null : (TaskMessage)value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
