/*
 * Builds the GetReferenceUpdatesArchiveData call, which sends a list of requested manifest items
 * together with a byte offset and a byte count. The serializer reads index 0 as the list, 1 as the
 * offset and 2 as the count through getProperty and getPropertyInfo, and setProperty uses the same
 * order.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveDataRequest extends ServiceOperation {

	private ManifestItemList requestedFiles;
    private int fileOffset;
    private int numberOfBytes;
    
	public GetReferenceUpdatesArchiveDataRequest() {
		super("GetReferenceUpdatesArchiveData");
	}

	public void setRequestedFiles(ManifestItemList requestedFiles) {
		this.requestedFiles = requestedFiles;
	}
	
	public void setFileOffset(int fileOffset){
		this.fileOffset = fileOffset;
	}
	
	public void setNumberOfBytes(int numberOfBytes){
		this.numberOfBytes = numberOfBytes;
	}
	
	public String getSoapAction() {
		return "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveData";
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		// The list goes out as the ManifestItemList object itself, typed by its class in
		// getPropertyInfo, while the two numbers go out as decimal text.
		case 0: return requestedFiles;
		case 1: return Integer.toString(fileOffset);
		case 2: return Integer.toString(numberOfBytes);
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
		switch (arg0) {
		case 0:
			arg2.h = "requestedFiles";
			arg2.l = ManifestItemList.class;
			break;
		case 1:
			arg2.h = "fileOffset";
			arg2.l = g.c;
			break;
		case 2:
			arg2.h = "numberOfBytes";
			arg2.l = g.c;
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
			// A non-null value must already be a ManifestItemList, or the cast throws.
			requestedFiles = (arg1 == null) ? null : (ManifestItemList)arg1;
			break;
        case 1:
        	// Expects an Integer, and null resets the field to 0.
        	fileOffset = (arg1 == null) ? 0 : ((Integer)arg1).intValue();
            break;
        case 2:
        	numberOfBytes = (arg1 == null) ? 0 : ((Integer)arg1).intValue();
            break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
