/*
 * Sends a task message and keeps the TaskData the server returns. When the credentials manager
 * holds no credentials but supports direct login, the message goes to a registration service found
 * through discovery. Otherwise it goes to the task queue using the current session. getResult
 * reads the stored data after execute.
 */
package com.renvaro.business.requests;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.R;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.discovery.DiscoveryService;
import com.renvaro.services.registration.RegistrationService;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueService;

import java.net.MalformedURLException;
import java.net.URL;

public class TaskRequest extends CommsRequest {

    /**
     * Null until a send returns, and unchanged if the send faults.
     */
    private TaskData result;

    public TaskData getResult() {
        return result;
    }

    private TaskMessage event;

    public TaskRequest(TaskMessage event) {
        super(AppContext.getContext().getString(R.string.business_sending_request, event.getMessageName()), CommsRequestType.Request, 90);
        setRetryable(true);
        this.event = event;
    }

    @Override
    protected void execute() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException, ServiceFaultException {

        TaskQueueService taskService = null;
        RegistrationService registrationService = null;

        AuthSession auth = CredentialsManager.getInstance().getCurrentCredentials();
        CredentialsManager manager = CredentialsManager.getInstance();

        // Registration is used only when there are no credentials and direct login is supported.
        // Any other case needs the task queue and the current session read above.
        if(!manager.hasCredentials() && manager.supportsDirectLogin()) {
            registrationService = createRegistrationService();
        } else {
            URL taskQueueAddress = new URL(ServiceLocator.Instance.requestService("Task Queue"));
            taskService = new TaskQueueService(taskQueueAddress, Settings.Defaults.isKeepAliveHttps(), auth.getName(), auth.getAuthToken());
        }
        try {
            if(taskService != null) {
                result = taskService.sendTaskMessage(event);
            } else {
                result = registrationService.sendRequest(event);
            }
        } catch (ServiceFaultException e) {
            // Faults from either send are reported with the authentication flag false.
            fail(e, false);
        }
    }

    /**
     * Resolves the registration endpoint in two steps. It asks the discovery service at the active
     * service's URL for the "Registration" address, then builds a client for it. Both constructors
     * get a literal false, where the other services here get Settings.Defaults.isKeepAliveHttps().
     */
    private RegistrationService createRegistrationService() throws MalformedURLException, ServiceFaultException {
        // Look up the registration service
        URL registrationAddress = ServiceLocator.Instance.getActiveService().getUrl();
        // A fault thrown while discovering the address happens outside execute's try. It therefore
        // propagates from execute rather than going through fail.
        DiscoveryService discoveryService = new DiscoveryService(registrationAddress, false);
        // Query services
        String registrationUrlString = discoveryService.getServiceAddress("Registration");
        URL registrationUrl = new URL(registrationUrlString);
        // create registration service
        return new RegistrationService(registrationUrl, false);
    }
}
