/*
 * Marshaller for lists of TaskUpdateInfo that are read into TaskUpdateInfoList. The list element
 * name defaults to ArrayOfTaskUpdateInfo or is passed to the constructor, as the response classes
 * do with their result names. The items use a data contract namespace distinct from the list
 * namespace.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class TaskUpdateInfoArray extends
		ServiceTypeListMarshaller<TaskUpdateInfo> {
	private final String name;

	public TaskUpdateInfoArray() {
		this.name = "ArrayOfTaskUpdateInfo";
	}

	public TaskUpdateInfoArray(String name) {
		this.name = name;
	}

	@Override
	protected String getNamespace() {
		return "http://tempuri.org/";
	}

	@Override
	protected String getListName() {
		return name;
	}

	@Override
	protected Class<? extends ServiceTypeList<TaskUpdateInfo>> getListType() {
		return TaskUpdateInfoList.class;
	}

	@Override
	protected String getItemNamespace() {
		return "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
	}

	@Override
	protected String getItemName() {
		return "TaskUpdateInfo";
	}

	@Override
	protected Class<TaskUpdateInfo> getItemType() {
		return TaskUpdateInfo.class;
	}
}
