/*
 * Holds the reply to GetReferenceUpdatesArchiveManifest as one ManifestItem. register passes two
 * element names to the envelope, the reply and its result element, each with its own class.
 * setProperty stores the result object that getManifestResult returns.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveManifestResponse extends ServiceResponse {

	private ManifestItem manifestResult;
	
	public GetReferenceUpdatesArchiveManifestResponse() {
		super("GetReferenceUpdatesArchiveManifestResponse");
	}

	static void register(RequestEnvelope e) {
		e.a("http://tempuri.org/", "GetReferenceUpdatesArchiveManifestResponse", GetReferenceUpdatesArchiveManifestResponse.class);
		e.a("http://tempuri.org/", "GetReferenceUpdatesArchiveManifestResult", ManifestItem.class);
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		case 0: return manifestResult;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
		// Fills arg2 the same way for every index, while getProperty and setProperty reject
		// anything but 0.
		arg2.h = "GetReferenceUpdatesArchiveManifestResult";
		arg2.l = ManifestItem.class;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void setProperty(int arg0, Object arg1) {
		switch (arg0) {
		case 0:
			// A non-null value must already be a ManifestItem, which includes a
			// CompositeManifestItem.
			manifestResult = (arg1 == null) ? null : (ManifestItem)arg1;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	public ManifestItem getManifestResult(){
		return manifestResult;
	}
}
