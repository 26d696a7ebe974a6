/*
 * Bound Android service that exposes the account authenticator. onCreate builds the authenticator
 * and onBind hands its binder to the system, so every bind returns the same binder. The service
 * lifecycle runs onCreate before any onBind.
 */
package com.renvaro.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.logging.AppLog;

public class AuthenticationService extends Service {

	private com.renvaro.business.auth.AccountAuthenticator authenticator;
	
	@Override
	public void onCreate() {
		AppLog.log(com.renvaro.services.logging.LogLevel.StartUp, "*** Starting Identity Service Authenticator ***");
		this.authenticator = new com.renvaro.business.auth.AccountAuthenticator(this);
	}

	@Override
	public void onDestroy() {
		AppLog.log(com.renvaro.services.logging.LogLevel.StartUp, "*** Stopping Identity Service Authenticator ***");		
	}

	@Override
    public IBinder onBind(Intent intent) {
        return this.authenticator.getIBinder();
    }
}
