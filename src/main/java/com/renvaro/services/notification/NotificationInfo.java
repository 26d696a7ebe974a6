/*
 * One notification as read from a wait result: an id, a type string and a user name, held as three
 * indexed properties. Only the id and type have getters, so the user name is reachable only
 * through getProperty.
 */
package com.renvaro.services.notification;

import com.renvaro.common.Constants;
import com.renvaro.common.StringUtils;
import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;
import java.util.UUID;

public class NotificationInfo extends ServiceType {
	private UUID notificationId;
	private String type;
	private String userName;

	public NotificationInfo() {
		super("NotificationInfo");
	}

	public UUID getNotificationId() {
		return notificationId;
	}

	public String getType() {
		return type;
	}

	// ServiceType implementation

	@Override
	public Object getProperty(int index) {
		Object value;
		switch (index) {
		case 0:
			// Returns the UUID object itself, not its text, even though setProperty reads the id
			// from text.
			value = notificationId;
			break;
		case 1:
			value = type;
			break;
		case 2:
			value = userName;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "Id";
			info.l = g.b;
			break;
		case 1:
			info.h = "Type";
			info.l = g.b;
			break;
		case 2:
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
			// Null or empty text gives Constants.EMPTY_UUID; any other text must parse as a UUID,
			// or UUID.fromString throws IllegalArgumentException.
			notificationId = StringUtils.isNullOrEmpty((String) value) ? Constants.EMPTY_UUID
					: UUID.fromString((String) value);
			break;
		case 1:
			type = (String) value;
			break;
		case 2:
			userName = (String) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
