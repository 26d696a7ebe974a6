/*
 * Holds the delivery status of one message, a UUID plus a MessageStatus, and exposes both as two
 * indexed string properties that can be read and written by position. The indices in getProperty,
 * getPropertyInfo and setProperty must stay in step: 0 is the message id and 1 is the status.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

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
		// Converts both fields to text and expects them to be set, since toString and name are
		// called on them directly.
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
			g info) {
		switch (index) {
		case 0:
			info.h = "Id";
			info.l = g.b;
			break;
		case 1:
			info.h = "Status";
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
