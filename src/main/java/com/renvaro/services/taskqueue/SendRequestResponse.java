/*
 * Response for SendRequest carrying one TaskData result under the SendRequestResult element.
 * registerTypes gives the envelope the response class and, for the result element, the TaskData
 * class, both in the service namespace; getPropertyInfo names the same element with
 * TaskData.class.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class SendRequestResponse extends ServiceResponse {
	private TaskData result;

	public SendRequestResponse() {
		super("SendRequestResponse");
	}

	public TaskData getResult() {
		return result;
	}

	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/", "SendRequestResponse",
				SendRequestResponse.class);
		envelope.a("http://tempuri.org/", "SendRequestResult",
				TaskData.class);
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.result;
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
			info.h = "SendRequestResult";
			info.l = TaskData.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// A null value casts cleanly and leaves result null, while any other non-TaskData
			// value throws ClassCastException.
			this.result = (TaskData) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
