/*
 * Request for the GetResourceData operation carrying a file name, an offset and a byte count. The
 * three fields are exposed as properties 0, 1 and 2 in that fixed order, and getProperty,
 * getPropertyInfo and setProperty must keep the same order for each index. The offset and the byte
 * count leave as boxed integers.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetResourceDataRequest extends ServiceOperation {
	private String fileName;
	private int fileOffset;
	private int numberOfBytes;

	public GetResourceDataRequest() {
		super("GetResourceData");
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileOffset(int fileOffset) {
		this.fileOffset = fileOffset;
	}

	public void setNumberOfBytes(int numberOfBytes) {
		this.numberOfBytes = numberOfBytes;
	}

	/**
	 * The SOAP action names the GetResourceData operation on the task queue service interface.
	 */
	public String getSoapAction() {
		return "http://tempuri.org/ITaskQueueService/GetResourceData";
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.fileName;
		case 1:
			return this.fileOffset;
		case 2:
			return this.numberOfBytes;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "fileName";
			info.l = g.b;
			break;
		case 1:
			info.h = "fileOffset";
			info.l = g.c;
			break;
		case 2:
			info.h = "numberOfBytes";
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
			// A null value stays null, and any other value is stored through its toString form.
			this.fileName = value == null ? null : value.toString();
			break;
		case 1:
			// Text such as "512" parses to 512, while text that is not a number makes parseInt
			// throw NumberFormatException.
			this.fileOffset = Integer.parseInt((String) value);
			break;
		case 2:
			this.numberOfBytes = Integer.parseInt((String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
