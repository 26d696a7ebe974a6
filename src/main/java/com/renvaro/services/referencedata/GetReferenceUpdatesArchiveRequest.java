/*
 * Builds the GetReferenceUpdatesArchive call, whose only parameter is the list of requested
 * manifest items, read by the serializer at index 0 as a ManifestItemList object.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveRequest extends ServiceOperation {

	private ManifestItemList requestedFiles;
	
	/**
	 * Public constructor, so code outside this package can create the request.
	 */
	public GetReferenceUpdatesArchiveRequest() {
		super("GetReferenceUpdatesArchive");
	}

	public void setRequestedFiles(ManifestItemList requestedFiles) {
		this.requestedFiles = requestedFiles;
	}
	
	public String getSoapAction() {
		return "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchive";
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		case 0: return requestedFiles;
		}
		// Any index other than 0 reaches this exception.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
		switch (arg0) {
		case 0:
			arg2.h = "requestedFiles";
			arg2.l = ManifestItemList.class;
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
			// Non-null values must already be a ManifestItemList; null clears the list.
			requestedFiles = (arg1 == null) ? null : (ManifestItemList)arg1;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
}
