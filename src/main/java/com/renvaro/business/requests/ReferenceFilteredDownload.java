/*
 * Asks the reference-data service which updates apply to a platform, given the files the device
 * already holds. execute resolves the "Reference Data" address and checks for a session. It then
 * sends the platform and current file list to fetchReferenceUpdates, storing the returned manifest
 * items for getResult.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.R;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceDataService;
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ReferenceFilteredDownload extends CommsRequest {

    /**
     * Manifest items returned by the last successful execute; null before that.
     */
    private List<ManifestItem> result;
    private String platform;
    /**
     * Passed through to the service unchanged; this class never reads or alters the list.
     */
    private List<ReferenceUpdateFile> currentFiles;

    public ReferenceFilteredDownload(final String platform, final List<ReferenceUpdateFile> currentFiles) {
        super(AppContext.getContext().getString(R.string.business_requesting_reference_updates), CommsRequestType.Request, 40);
        setRetryable(true);
        this.platform = platform;
        this.currentFiles = currentFiles;
    }

    @Override
    protected void execute() throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException {
        try {
            String address = ServiceLocator.Instance.requestService("Reference Data");
            AuthSession auth = CredentialsManager.getInstance().getCurrentCredentials();
            // Without a current session the request throws AuthenticationException. That exception
            // escapes the try because only service faults are caught.
            if (auth == null) throw new AuthenticationException();
            ReferenceDataService service = new ReferenceDataService(new URL(address), Settings.Defaults.isKeepAliveHttps(), auth.getName(), auth.getAuthToken());
            result = service.fetchReferenceUpdates(platform, currentFiles);
        } catch (ServiceFaultException e) {
            // Faults are reported with the authentication flag fixed at false.
            fail(e, false);
        }
    }

    public List<ManifestItem> getResult() {
        return result;
    }
}
