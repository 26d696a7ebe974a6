/*
 * Started service that only logs its creation and destruction. Returning null refuses binding, and
 * START_STICKY asks the system to restart the service after it is killed.
 */
package com.renvaro.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

public class NotificationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		AppLog.log(LogLevel.Information, "NotificationService.onCreate()");
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
}

	@Override
	public void onDestroy() {
		AppLog.log(LogLevel.Information, "NotificationService.onDestroy()");
	};
}
