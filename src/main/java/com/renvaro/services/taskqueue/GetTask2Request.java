/*
 * Request for the GetTask2 operation naming one task by UUID and the DataFormat to use. Both
 * fields leave as text: the UUID through toString and the format through its enum constant name.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.Constants;
import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.a.g;

public class GetTask2Request extends ServiceOperation {
	private UUID taskId;
	private DataFormat format;

	public GetTask2Request() {
		super("GetTask2");
	}

	public String getSoapAction() {
		return "http://tempuri.org/ITaskQueueService/GetTask2";
	}

	public void setTaskId(UUID taskId) {
		this.taskId = taskId;
	}

	public void setFormat(DataFormat format) {
		this.format = format;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.taskId.toString();
		case 1:
			return format.name();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "taskId";
			info.l = g.b;
			break;
		case 1:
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
			// Null maps to Constants.EMPTY_UUID; any other text must be a valid UUID, or
			// UUID.fromString throws IllegalArgumentException.
			this.taskId = value == null ? Constants.EMPTY_UUID
					: UUID.fromString((String) value);
			break;
		case 1:
			// Null falls back to DataFormat.Json; any other text must match a constant name
			// exactly, including case, or valueOf throws IllegalArgumentException.
			this.format = value == null ? DataFormat.Json : DataFormat
					.valueOf((String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
