/*
 * Holds the reply to GetReferenceUpdates as a list of manifest items. register passes the reply
 * element and its result element to the envelope, the latter with ManifestItemList and a
 * marshaller built for that result element name. setProperty stores the list that getResults hands
 * out.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import org.ksoap2.repackage.a.g;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GetReferenceUpdatesResponse extends ServiceResponse {

	private static final ManifestItemListType resultType = new ManifestItemListType(
			"http://tempuri.org/", "GetReferenceUpdatesResult");

	private List<ManifestItem> results;

	public GetReferenceUpdatesResponse() {
		super("GetReferenceUpdatesResponse");
	}

	static void register(RequestEnvelope e) {
		e.a("http://tempuri.org/", "GetReferenceUpdatesResponse", GetReferenceUpdatesResponse.class);
		e.a("http://tempuri.org/", "GetReferenceUpdatesResult",ManifestItemList.class, resultType);
	}

	@Override
	public Object getProperty(int arg0) {
		// Ignores the index and returns the list, which is never null because getResults creates
		// one.
		return getResults();
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
		arg2.h = "GetReferenceUpdatesResult";
		arg2.l = ManifestItemList.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int arg0, Object arg1) {
		if (arg1 == null) {
			results = null;
		} else if (!(arg1 instanceof List)) {
			// Any non-List value is refused here; the items inside are not type-checked by the
			// cast.
			throw new IllegalArgumentException("value must implement List");
		} else {
			results = (List<ManifestItem>) arg1;
		}
	}

	public List<ManifestItem> getResults() {
		// Creates an empty list on first read, so a missing result reads as no items.
		if (results == null) {
			results = new ArrayList<ManifestItem>();
		}
		return results;
	}
}
