/*
 * Request for the SendTaskEventData operation carrying one TaskEventData object as the property
 * dataBlock. The SOAP action names the same operation on the task queue service interface, and
 * getPropertyInfo supplies TaskEventData.class for that property.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class SendTaskEventDataRequest extends ServiceOperation {
	private TaskEventData dataBlock;

	public SendTaskEventDataRequest() {
		super("SendTaskEventData");
	}

	public void setDataBlock(TaskEventData dataBlock) {
		this.dataBlock = dataBlock;
	}

	public String getSoapAction() {
		return "http://tempuri.org/ITaskQueueService/SendTaskEventData";
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.dataBlock;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "dataBlock";
			info.l = TaskEventData.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Null stays null, and a non-null value that is not a TaskEventData throws
			// ClassCastException.
			this.dataBlock = value == null ? null : (TaskEventData) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
