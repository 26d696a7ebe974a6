/*
 * Typed list of UserMessageStatus items named "ArrayOfUserMessageStatus", with each element named
 * "UserMessageStatus"; the descriptor returns this class as its list type.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class UserMessageStatusArrayInfo extends
		ServiceTypeList<UserMessageStatus> {
	public UserMessageStatusArrayInfo() {
		super("ArrayOfUserMessageStatus");
	}

	@Override
	protected String getDefaultNamespace() {
		// A fixed literal rather than MessagingService.namespace.
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
	}

	@Override
	protected String getElementName() {
		return "UserMessageStatus";
	}

	@Override
	protected Class<? extends ServiceType> getElementType() {
		return UserMessageStatus.class;
	}
}
