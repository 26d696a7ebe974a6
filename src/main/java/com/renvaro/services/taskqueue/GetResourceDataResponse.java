/*
 * Response for GetResourceData holding the returned bytes. Its single GetResourceDataResult
 * property travels as Base64 text and is decoded into the content array when it is set.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetResourceDataResponse extends ServiceResponse {
	private byte[] content;

	public GetResourceDataResponse() {
		super("GetResourceDataResponse");
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * Passes the service namespace, the GetResourceDataResponse element name and this class to the
	 * envelope.
	 */
	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/",
				"GetResourceDataResponse", GetResourceDataResponse.class);
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// Null content is returned as null rather than passed to the encoder.
			return this.content == null ? null
					: android.util.Base64.encodeToString(content,
							android.util.Base64.DEFAULT);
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
			info.h = "GetResourceDataResult";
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
			// Null input leaves content null; otherwise the text is decoded with the default
			// flags, so "AQID" yields the three bytes 1, 2 and 3.
			this.content = value == null ? null
					: android.util.Base64.decode((String) value,
							android.util.Base64.DEFAULT);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
