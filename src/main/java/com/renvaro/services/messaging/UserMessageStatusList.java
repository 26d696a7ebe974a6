/*
 * Typed list of UserMessageStatus items under the name "ArrayOfUserMessageStatus" in
 * MessagingService.namespace, built either empty or from an existing list.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

import java.util.List;

public class UserMessageStatusList extends ServiceTypeList<UserMessageStatus>
		{
	public UserMessageStatusList() {
		super("ArrayOfUserMessageStatus");
	}

	/**
	 * Passes items to the ServiceTypeList constructor together with the same fixed list name.
	 */
	public UserMessageStatusList(List<UserMessageStatus> items) {
		super("ArrayOfUserMessageStatus", items);
	}

	@Override
	protected String getElementName() {
		return "UserMessageStatus";
	}

	@Override
	protected Class<? extends ServiceType> getElementType() {
		return UserMessageStatus.class;
	}

	@Override
	protected String getDefaultNamespace() {
		return MessagingService.namespace;
	}
}
