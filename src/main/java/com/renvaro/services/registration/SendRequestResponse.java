/*
 * Reply for SendRequest, holding one TaskData result under SendRequestResult. registerTypes passes
 * two entries to the envelope: this response class, and the SendRequestResult element with
 * TaskData. The TaskData type matches the one getPropertyInfo declares for property 0.
 */
package com.renvaro.services.registration;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;
import com.renvaro.services.taskqueue.TaskData;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class SendRequestResponse extends ServiceResponse {

    private TaskData result;
    
	public SendRequestResponse() {
		super("SendRequestResponse");
	}

	public TaskData getResult() {
		return this.result;
	}

	static void registerTypes(RequestEnvelope requestEnvelope) {
		requestEnvelope.a("http://tempuri.org/", "SendRequestResponse",
				SendRequestResponse.class);
		requestEnvelope.a("http://tempuri.org/", "SendRequestResult",
				TaskData.class);
	}

	@Override
	public Object getProperty(final int index) {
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
	public void getPropertyInfo(final int index, final Hashtable table, final g info) {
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
	public void setProperty(final int index, final Object value) {
		switch (index) {
		case 0:
			// Cast directly with no null check: null stays null, and a value that is not TaskData
			// throws ClassCastException.
			this.result = (TaskData)value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
