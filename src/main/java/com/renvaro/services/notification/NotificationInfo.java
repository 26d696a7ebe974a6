package com.renvaro.services.notification;

import com.renvaro.utilities.Constants;
import com.renvaro.utilities.StringUtils;
import com.renvaro.services.ServiceType;

import org.ksoap2.serialization.PropertyInfo;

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
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "Id";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "Type";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			info.name = "UserName";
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
