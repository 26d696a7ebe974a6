/*
 * Response for GetResource that carries one integer as property index 0 under the
 * GetResourceResult element. registerTypes passes the envelope this class for the
 * GetResourceResponse element.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetResourceResponse extends ServiceResponse {
	private int result;

	public GetResourceResponse() {
		super("GetResourceResponse");
	}

	public int getResult() {
		return result;
	}

	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/", "GetResourceResponse",
				GetResourceResponse.class);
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
			info.h = "GetResourceResult";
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
			// The value is unboxed from Integer, so a null value throws NullPointerException and a
			// value of another type throws ClassCastException.
			this.result = (Integer) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
