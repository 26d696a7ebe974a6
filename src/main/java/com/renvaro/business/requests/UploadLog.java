/*
 * Uploads collected log bytes for an environment and user name to the logging service. execute
 * resolves the "Logging" address and passes the three constructor values to addMobileLogData in a
 * single call.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.R;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.logging.LoggingService;

import java.net.MalformedURLException;
import java.net.URL;

public class UploadLog extends CommsRequest {

    private String environment;
    private String userName;
    private byte[] data;

    public UploadLog(final String environment, final String userName, final byte[] data) {
        // The request is typed as an upload with 100 as its third base argument, and it is not
        // marked retryable.
        super(AppContext.getContext().getString(R.string.uploading_log), CommsRequestType.Upload, 100);
        this.environment = environment;
        this.userName = userName;
        this.data = data;
    }

    @Override
    protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException {
        URL address = new URL(ServiceLocator.Instance.requestService("Logging"));
        // Nothing is caught here. No credentials are used, so every failure propagates out of
        // execute.
        new LoggingService(address, Settings.Defaults.isKeepAliveHttps()).addMobileLogData(environment, userName, data);
    }
}
