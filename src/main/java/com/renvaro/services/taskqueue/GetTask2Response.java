/*
 * Response for GetTask2 holding one TaskInfo read from the GetTask2Result element. registerTypes
 * gives the envelope the classes for the response element, the GetTask2Result element and the
 * TaskData element, all in the service namespace.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetTask2Response extends ServiceResponse {
	private TaskInfo result;

	public GetTask2Response() {
		super("GetTask2Response");
	}

	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/", "GetTask2Response",
				GetTask2Response.class);
		envelope.a("http://tempuri.org/", "GetTask2Result",
				TaskInfo.class);
		envelope.a("http://tempuri.org/", "TaskData",
				TaskData.class);
	}

	protected String getResultName() {
		return "GetTask2Result";
	}

	public TaskInfo getResult() {
		return result;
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
			// The name comes from getResultName and must match the literal used in registerTypes,
			// so change both together.
			info.h = getResultName();
			info.l = TaskInfo.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The cast has no null check, so a null value is stored as null.
			this.result = (TaskInfo) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
