/*
 * Reacts to UserProperties notifications by acknowledging each one and refreshing the signed-in
 * user's profile on a fresh single-thread executor, off the notifying thread. register constructs
 * the handler only when the notification manager is not already tracking that name.
 */
package com.renvaro.selfservice;

import com.renvaro.business.BusinessEntity;
import com.renvaro.business.NotificationManager2;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.services.notification.NotificationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPropertiesHandler extends BusinessEntity {

	private UserPropertiesHandler() {
		super("UserProperties");
	}

	@Override
	public void notify(NotificationInfo event) {
		// Shutting down right after submitting still lets the queued updater run; the thread ends
		// once it completes.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new UserPropertiesUpdater(event));
		executor.shutdown();
	}

	private class UserPropertiesUpdater implements Runnable {
		private NotificationInfo notification;

		UserPropertiesUpdater(NotificationInfo notification) {
			this.notification = notification;
		}

		@Override
		public void run() {
			acknowledgeNotification(notification);
			AuthSession session = CredentialsManager.getInstance().getCurrentCredentials();
			try {
				session.refreshProfile();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public static void register() {
		NotificationManager2 manager = NotificationManager2.getInstance();

		if (!manager.isTracking("UserProperties")) {
			new UserPropertiesHandler();
		}
	}
}
