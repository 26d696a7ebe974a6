/*
 * Request for the GetResource operation carrying one file name as its only property, index 0,
 * under the element name fileName.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetResourceRequest extends ServiceOperation {
	private String fileName;

	public GetResourceRequest() {
		super("GetResource");
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The SOAP action names the GetResource operation on the task queue service interface.
	 */
	public String getSoapAction() {
		return "http://tempuri.org/ITaskQueueService/GetResource";
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.fileName;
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
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Null stays null, and any other value is stored through its toString form.
			this.fileName = value == null ? null : value.toString();
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
