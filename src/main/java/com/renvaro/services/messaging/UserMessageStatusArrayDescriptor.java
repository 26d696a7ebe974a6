/*
 * Supplies ServiceTypeListMarshaller with the names and classes it needs for a list of
 * UserMessageStatus items: the list and item namespace, the element names, the list class
 * UserMessageStatusArrayInfo and the item class.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class UserMessageStatusArrayDescriptor extends
		ServiceTypeListMarshaller<UserMessageStatus> {
	private final String namespace = MessagingService.namespace;
	private final String name;

	public UserMessageStatusArrayDescriptor() {
		name = "ArrayOfUserMessageStatus";
	}

	/**
	 * Lets the caller choose the list element name, where the no-argument constructor uses
	 * "ArrayOfUserMessageStatus"; the namespace is fixed either way.
	 */
	public UserMessageStatusArrayDescriptor(String name) {
		this.name = name;
	}

	@Override
	protected String getNamespace() {
		return this.namespace;
	}

	@Override
	protected String getListName() {
		return this.name;
	}

	@Override
	protected Class<? extends ServiceTypeList<UserMessageStatus>> getListType() {
		return UserMessageStatusArrayInfo.class;
	}

	@Override
	protected String getItemNamespace() {
		return MessagingService.namespace;
	}

	@Override
	protected String getItemName() {
		return "UserMessageStatus";
	}

	@Override
	protected Class<UserMessageStatus> getItemType() {
		return UserMessageStatus.class;
	}
}
