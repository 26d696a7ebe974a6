/*
 * Describes one task event as eleven indexed properties: the client and server task ids, an event
 * id, the transport size, four flags, the message name, the send time and the user name. Indexes
 * follow the alphabetical order of the element names, and getProperty, getPropertyInfo and
 * setProperty must agree for each index. Every element is placed in TaskQueueService.namespace.
 * UUIDs and the send time are written as text and parsed back on read, and a null id is replaced
 * by Constants.EMPTY_UUID.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.Constants;
import com.renvaro.services.ServiceType;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.a.g;

public class TaskEventMessage extends ServiceType {

	private UUID clientTaskId;
	private int dataTransportSize;
	private UUID eventId;
	/**
	 * hasBeenSent has no setter or getter; it changes only through setProperty index 3 and is read
	 * only through getProperty.
	 */
	private boolean hasBeenSent;
	private boolean isCompletionEvent;
	private boolean isDataCompressed;
	private boolean isTaskScheduled;
	private DateTime sentAt;
	private UUID taskId;
	private String userName;
	private String messageName;

	/**
	 * The name is passed unchanged to ServiceType, so each caller chooses the element name.
	 */
	public TaskEventMessage(String name) {
		super(name);

	}

	public UUID getEventId() {
		return eventId;
	}

	public void setEventId(UUID eventId) {
		this.eventId = eventId;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public void setSentAt(DateTime sentAt) {
		this.sentAt = sentAt;
	}

	public UUID getTaskId() {
		return taskId;
	}

	public void setTaskId(UUID taskId) {
		this.taskId = taskId;
	}

	public void setClientTaskId(UUID clientTaskId) {
		this.clientTaskId = clientTaskId;
	}

	public void setCompletionEvent(boolean completionEvent) {
		isCompletionEvent = completionEvent;
	}

	public boolean isTaskScheduled() {
		return isTaskScheduled;
	}

	public void setTaskScheduled(boolean taskScheduled) {
		isTaskScheduled = taskScheduled;
	}

	public void setDataCompressed(boolean dataCompressed) {
		isDataCompressed = dataCompressed;
	}

	public void setDataTransportSize(int dataTransportSize) {
		this.dataTransportSize = dataTransportSize;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// A missing id is written as the text of Constants.EMPTY_UUID, so this index never
			// returns null; the same holds for indexes 2 and 9.
			return clientTaskId == null ? Constants.EMPTY_UUID.toString()
					: clientTaskId.toString();
		case 1:
			return dataTransportSize;
		case 2:
			return eventId == null ? Constants.EMPTY_UUID.toString()
					: eventId.toString();
		case 3:
			return hasBeenSent;
		case 4:
			return isCompletionEvent;
		case 5:
			return isDataCompressed;
		case 6:
			return isTaskScheduled;
		case 7:
			return messageName;
		case 8:
			// DateTime.toString gives ISO 8601 text, which DateTime.parse in setProperty reads
			// back; a null time stays null.
			return sentAt == null ? null : sentAt.toString();
		case 9:
			return taskId == null ? Constants.EMPTY_UUID.toString()
					: taskId.toString();
		case 10:
			return userName;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 11;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			// Unlike the request classes, each case here also assigns TaskQueueService.namespace
			// to info.i before setting the name.
			info.i = TaskQueueService.namespace;
			info.h = "ClientTaskId";
			info.l = g.b;
			break;
		case 1:
			info.i = TaskQueueService.namespace;
			info.h = "DataTransportSize";
			info.l = g.c;
			break;
		case 2:
			info.i = TaskQueueService.namespace;
			info.h = "EventId";
			info.l = g.b;
			break;
		case 3:
			info.i = TaskQueueService.namespace;
			info.h = "HasBeenSent";
			info.l = g.e;
			break;
		case 4:
			info.i = TaskQueueService.namespace;
			info.h = "IsCompletionEvent";
			info.l = g.e;
			break;
		case 5:
			info.i = TaskQueueService.namespace;
			info.h = "IsDataCompressed";
			info.l = g.e;
			break;
		case 6:
			info.i = TaskQueueService.namespace;
			info.h = "IsTaskScheduled";
			info.l = g.e;
			break;
		case 7:
			info.i = TaskQueueService.namespace;
			info.h = "MessageName";
			info.l = g.b;
			break;
		case 8:
			info.i = TaskQueueService.namespace;
			info.h = "SentAt";
			info.l = g.b;
			break;
		case 9:
			info.i = TaskQueueService.namespace;
			info.h = "TaskId";
			info.l = g.b;
			break;
		case 10:
			info.i = TaskQueueService.namespace;
			info.h = "UserName";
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
			clientTaskId = value == null ? Constants.EMPTY_UUID
					: UUID.fromString((String) value);
			break;
		case 1:
			// Unboxing means a null value throws NullPointerException here and at indexes 3 to 6.
			dataTransportSize = (Integer) value;
			break;
		case 2:
			eventId = value == null ? Constants.EMPTY_UUID
					: UUID.fromString((String) value);
			break;
		case 3:
			hasBeenSent = (Boolean) value;
			break;
		case 4:
			isCompletionEvent = (Boolean) value;
			break;
		case 5:
			isDataCompressed = (Boolean) value;
			break;
		case 6:
			isTaskScheduled = (Boolean) value;
			break;
		case 7:
			// This is a direct cast to String, so a non-String value throws ClassCastException;
			// the request classes instead convert with toString. Index 10 behaves the same way.
			messageName = (String) value;
			break;
		case 8:
			// Null leaves sentAt null; any other text must be ISO 8601, or DateTime.parse throws.
			sentAt = value == null ? null : DateTime.parse((String) value);
			break;
		case 9:
			taskId = value == null ? Constants.EMPTY_UUID
					: UUID.fromString((String) value);
			break;
		case 10:
			userName = (String) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
