/*
 * Base for task queue requests that send the ids of tasks already held, a user name and a
 * DataFormat. Subclasses pass only the operation name, which also ends the SOAP action. setTaskIds
 * wraps the id list in a GuidArrayElement named tasksOnDevice whose items are guid elements in the
 * serialization arrays namespace. The matching GuidArrayProperty is supplied by getPropertyInfo
 * for index 0.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.GuidArrayElement;
import com.renvaro.services.GuidArrayProperty;
import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.repackage.a.g;

public abstract class TaskQueueRequest extends ServiceOperation {
	private final String operationName;
	private GuidArrayElement taskIds;
	private String userName;
	private DataFormat format;
	/**
	 * Built once per request with the same four names used in setTaskIds, so the property
	 * description and the element agree; changing one needs the same change in the other.
	 */
	private GuidArrayProperty propertyInfo = new GuidArrayProperty(
			"http://tempuri.org/", "tasksOnDevice",
			"http://schemas.microsoft.com/2003/10/Serialization/Arrays",
			"guid");

	public TaskQueueRequest(String name) {
		super(name);
		this.operationName = name;
	}

	public String getSoapAction() {
		// For example, the name GetTaskUpdates2 gives an action ending in
		// ITaskQueueService/GetTaskUpdates2.
		return "http://tempuri.org/ITaskQueueService/"
				+ operationName;
	}

	public void setTaskIds(List<UUID> taskIds) {
		this.taskIds = GuidArrayElement.ofGuids("http://tempuri.org/",
				"tasksOnDevice",
				"http://schemas.microsoft.com/2003/10/Serialization/Arrays",
				"guid", taskIds);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFormat(DataFormat format) {
		this.format = format;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.taskIds;
		case 1:
			return userName;
		case 2:
			return format.name();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "tasksOnDevice";
			info.l = propertyInfo;
			break;

		case 1:
			info.h = "userName";
			info.l = g.b;
			break;
		case 2:
			info.h = "format";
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
			this.taskIds = (GuidArrayElement) value;
			break;
		case 1:
			this.userName = (String) value;
			break;
		case 2:
			// Null falls back to DataFormat.Json; any other text must match a constant name
			// exactly, or valueOf throws.
			this.format = value == null ? DataFormat.Json : DataFormat
					.valueOf((String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
