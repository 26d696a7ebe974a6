/*
 * Downloads every device setting for the current credentials from the service that ServiceLocator
 * resolves as "Device Settings". load builds a backoff RetryTimer and blocks in waitCycle until
 * RemoteConnectionState reports the network up. It then fetches once; getSettings returns the list
 * and getError returns the failure cause. Settings.applyProvisionedSettings reads getSettings only
 * after load returns true.
 */
package com.renvaro.business.settings;

import com.renvaro.common.BackoffSchedule;
import com.renvaro.common.ResourceScope;
import com.renvaro.common.RetryTimer;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.logging.AppLog;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.services.devicesettings.DeviceSettingsService;
import com.renvaro.services.logging.LogLevel;

import java.net.URL;
import java.util.List;

import org.joda.time.DateTime;

public class DeviceSettingsLoader {
    private static final String logTag = DeviceSettingsLoader.class.getName();

    private boolean busy;
    private DateTime lastRun;
    private Exception error;
    private List<DeviceSetting> settings;

    public boolean load() {

        BackoffSchedule backoff = new BackoffSchedule("1:10|3:30|6:60",Integer.valueOf(180));

        RetryTimer retry = new ResourceScope(backoff);

        this.error = null;

        try {
        	return loadWithRetry(retry);
        }
        finally {
            // Closed in finally so the timer is released even when the fetch throws.
            retry.close();
        }
    }

    protected boolean loadWithRetry(RetryTimer retry) {

        // Restarts the backoff so each load begins with the schedule's first delay.
        retry.getSchedule().reset();

        // Wait until the network becomes available before fetching
        while (!RemoteConnectionState.getInstance().isNetworkAvailable()) {
            waitCycle(null, retry);
        }

        boolean succeeded = fetchSettings();
        if (succeeded) {
            this.error = null;
        } else {
            this.error = getError();
        }

        return succeeded;
    }

    private boolean fetchSettings()
    {
        boolean result = false;
        try
        {
            AuthSession credentials = CredentialsManager.getInstance().getCurrentCredentials();

            // With no current credentials the method returns false without setting an error, so
            // callers see a failure with getError returning null.
            if (credentials != null) {
                URL deviceSettingsService = new URL(ServiceLocator.Instance.requestService("Device Settings"));

                DeviceSettingsService deviceSettingsSvc = new DeviceSettingsService(deviceSettingsService, Settings.Defaults.isKeepAliveHttps(), credentials.getName(), credentials.getAuthToken());

                // settings is replaced only on success; a failed load leaves the previous list,
                // which is null before the first success.
                this.settings = deviceSettingsSvc.getAllDeviceSettings();

                result = true;
            }
        }
        catch(RequestedServiceNotAvailableException e)
        {
            // This case also returns false with the error left null; only other exceptions are
            // stored in error.
            AppLog.log(LogLevel.Error, "No device settings management service on this environment");
        }
        catch(Exception e)
        {
            // The raw exception is kept unwrapped here, unlike the auth actions.
            this.error = e;

            result = false;
        }

        return result;
    }

    private void waitCycle(Throwable e, RetryTimer retry) {
        if (e != null) {
            AppLog.logError(logTag, e);
        }


        RemoteConnectionState.getInstance().onRequestFinished();

        this.setBusy(true);
        // While waiting, lastRun shows the expected time of the next attempt; otherwise it is
        // null.
        this.setLastRun(org.joda.time.DateTime.now().plusSeconds(retry.getSchedule().getDelaySeconds()));

        retry.waitForRetry();

        this.setLastRun(null);
        this.setBusy(false);
    }

    private void setBusy(boolean newValue) {
        if (this.busy != newValue) {
            this.busy = newValue;

        }
    }

    private void setLastRun(org.joda.time.DateTime newValue) {
        this.lastRun = newValue;
    }

    public Exception getError() {
        return this.error;
    }

    public List<DeviceSetting> getSettings() {
        return this.settings;
    }
}
