/*
 * Base for responses that return a list of TaskUpdateInfo as their only property. Subclasses
 * supply the element name through getResultName, and getPropertyInfo pairs that name with
 * TaskUpdateInfoList.class.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.a.g;

public abstract class TaskUpdatesResponse extends ServiceResponse {
	private List<TaskUpdateInfo> items;

	public TaskUpdatesResponse(String name) {
		super(name);
	}

	public List<TaskUpdateInfo> getItems() {
		return items;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.items;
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
			info.h = getResultName();
			info.l = TaskUpdateInfoList.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The cast is unchecked, so a list with the wrong element type is stored without error
			// here and fails only when its items are read.
			this.items = (List<TaskUpdateInfo>) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	protected abstract String getResultName();
}
