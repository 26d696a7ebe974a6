/*
 * Business entity for "Message" notifications. Each notification syncs the message store and is
 * then acknowledged. register creates an instance only when nothing is already tracking "Message".
 */
package com.renvaro.selfservice;

import com.renvaro.business.BusinessEntity;
import com.renvaro.business.NotificationManager2;
import com.renvaro.business.messaging.MessageManager;
import com.renvaro.services.notification.NotificationInfo;

public class MessageSync extends BusinessEntity {

	private MessageSync() {
		super("Message");
	}

	@Override
	public void notify(NotificationInfo notificationInfo) {
		// Nothing to do except sync the message store and submit the request
		MessageManager.Instance.sync();
		acknowledgeNotification(notificationInfo);
	}

	public static void register() {
		
		if (!NotificationManager2.getInstance().isTracking("Message")) {
			
			new MessageSync();
		}
	}
}
