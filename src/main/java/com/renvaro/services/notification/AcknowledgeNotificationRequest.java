package com.renvaro.services.notification;

import com.renvaro.utilities.Constants;
import com.renvaro.utilities.StringUtils;
import com.renvaro.services.ServiceOperation;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class AcknowledgeNotificationRequest extends ServiceOperation {
	private UUID notificationId = Constants.EMPTY_UUID;

	public AcknowledgeNotificationRequest() {
		super("AcknowledgeNotification");
	}

	public UUID getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(UUID notificationId) {
		this.notificationId = notificationId;
	}

	public String getSoapAction() {
		return "http://tempuri.org/INotificationService/AcknowledgeNotification";
	}

	// ServiceOperation implementation

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return getNotificationId() == null ? Constants.EMPTY_UUID.toString() : this
					.getNotificationId().toString();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "notificationId";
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
			String s = (String) value;
			setNotificationId(StringUtils.isNullOrEmpty(s) ? Constants.EMPTY_UUID : UUID.fromString(s));
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
