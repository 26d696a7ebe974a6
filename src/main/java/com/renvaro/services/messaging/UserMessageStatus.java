package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class UserMessageStatus extends ServiceType {
	public UserMessageStatus() {
		super("UserMessageStatus");
	}

	private UUID messageId;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	private MessageStatus status;

	public MessageStatus getStatus() {
		return status;
	}

	public void setStatus(MessageStatus status) {
		this.status = status;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.getMessageId().toString();
		case 1:
			return this.getStatus().name();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "Id";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "Status";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}

	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			messageId = UUID.fromString((String) value);
			break;
		case 1:
			status = MessageStatus.valueOf((String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}

	}
}
