/*
 * Holds the reply to GetReferenceUpdatesArchiveData as bytes. setProperty decodes the Base64
 * result text of index 0, getData returns it, and register passes the reply element name and class
 * to an envelope.
 */
package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveDataResponse extends ServiceResponse  {

	private byte[] data;
	
	public GetReferenceUpdatesArchiveDataResponse()  {
		super("GetReferenceUpdatesArchiveDataResponse");
	}

	static void register(RequestEnvelope e) {
		e.a("http://tempuri.org/", "GetReferenceUpdatesArchiveDataResponse", GetReferenceUpdatesArchiveDataResponse.class);
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		// Returns the stored bytes unencoded, or null if none were set.
		case 0: return data;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
		switch (arg0) {
		case 0:
			arg2.h = "GetReferenceUpdatesArchiveDataResult";
			arg2.l = g.b;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setProperty(int arg0, Object arg1) {
		switch (arg0) {
		case 0:
			// Null keeps data null; other values must be Base64 String text, or the cast fails.
			data = (arg1 == null) ? null : Base64.decode((String)arg1, Base64.DEFAULT);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	public byte[] getData() {
		return data;
	}
}
