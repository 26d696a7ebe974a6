/*
 * Keeps a single background worker that runs a notification state machine: wait for valid
 * credentials, look up the notification service, monitor it, and after a failure wait on a backoff
 * timer before trying again. Credential, login, settings, connectivity and monitor callbacks feed
 * into that machine by waking whichever latch or timer the worker is blocked on, or by forcing a
 * full stop-and-start through restart. Every state change goes through setState, which holds a
 * lock and ignores most states while stopping is set. Call init once before getInstance, then
 * start2 to create the worker; stop or close joins it.
 */
package com.renvaro.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renvaro.common.BackoffSchedule;
import com.renvaro.common.CompletionLatch;
import com.renvaro.common.EventDispatcher;
import com.renvaro.common.ResourceScope;
import com.renvaro.common.RetryTimer;
import com.renvaro.common.StringUtils;
import com.renvaro.common.Task;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.auth.LoginListener;
import com.renvaro.business.auth.LoginManager;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.settings.SettingChangedEvent;
import com.renvaro.business.settings.SettingListener;
import com.renvaro.business.settings.Settings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.WorkerThread;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationManager2 implements LoginListener, SettingListener, FormsListener, NotificationMonitor.RequestFinishedListener, NotificationMonitor.RequestLaunchedListener, Closeable {
    private static final String TAG = NotificationManager2.class.getSimpleName();
    /**
     * Assigned only by init; getInstance returns null until init has run, and each later init
     * replaces it.
     */
    private static NotificationManager2 _instance;
    private static boolean _enabled = true;
    /**
     * Passed with RETRY_TIMEOUT to BackoffSchedule in start2; the format is interpreted there, and
     * its delays set every scheduled retry time recorded in timestamps.
     */
    private static final String RETRY_POLICY = "1:10|3:30|6:60";
    private static final int RETRY_TIMEOUT = 180;
    /**
     * Guards restartPending across the settings thread, start2 and the worker's runLoop.
     */
    private static final Object _stateLock = new Object();
    /**
     * Taken with tryLock in restart, so a restart request that arrives while another is running is
     * dropped instead of queued.
     */
    private static final Lock _restartLock = new ReentrantLock();
    private static final Object _stateChangeLock = new Object();
    /**
     * Set by stopAndMaybeRestart and cleared only in restart; while it is true, setState accepts
     * only Stopped, Restarting and Stopping, and runLoop tells the worker to stop running.
     */
    private boolean stopping = false;
    private Context context;
    /**
     * Released by the credential and login callbacks, by retry and by shutdown to wake the worker
     * when it blocks in waitForUserToAuthenticate.
     */
    private CompletionLatch authWaiter;
    private State state;
    /**
     * Newest entry first, capped at 20 by addLogEntry.
     */
    private List<ErrorRecord> recentLog;
    private NotificationMonitor monitor;
    private WorkerThread notifier;
    private RetryTimer retryWaiter;
    /**
     * True after a user or service setting change; the next runLoop pass closes and replaces the
     * monitor, then clears it.
     */
    private boolean restartPending;
    /**
     * Slots as used here: first is when a connection attempt began, second when it succeeded,
     * third when monitoring ended, fourth when a retry wait ended, fifth the next scheduled retry.
     */
    private TimestampHolder timestamps;
    private EventDispatcher<StateListener, StatusEvent> stateListeners;

    /**
     * Both dispatchers are created before setState(State.Initial) because setState calls
     * stateListeners.hasListeners and would otherwise fail on a null field. networkId starts at
     * -1, which onConnectivityChanged treats as not yet recorded.
     */
    private NotificationManager2(Context newContext) {
        this.authWaiter = new CompletionLatch(false);
        this.recentLog = new ArrayList<ErrorRecord>();
        this.restartPending = false;
        this.timestamps = new TimestampHolder();
        this.stateListeners = new EventDispatcher<StateListener, StatusEvent>() {
            @Override
            protected void notifyListener(StateListener listener, StatusEvent data) {
                listener.onStateChanged(data);
            }
        };
        this.listenerLock = new Object();
        this.networkId = -1;
        this.statusListeners = new EventDispatcher<StatusListener, MessageEvent>() {
            @Override
            protected void notifyListener(StatusListener listener, MessageEvent data) {
                listener.onStatusChanged(data);
            }
        };
        this.statusLock = new Object();
        this.closed = false;
        this.context = newContext;

        this.setState(State.Initial);
        this.monitor = new NotificationMonitor();
        // Registers for credential state changes and login results; both wake the worker from its
        // authentication waits.
        CredentialsManager.getInstance().addStateListener(this);
        CredentialsManager.getInstance().registerCallback(this);
        Settings.getInstance().addListener(this);

        // Every connectivity broadcast goes to onConnectivityChanged, which decides whether the
        // network really changed.
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public static void init(final Context context) {
        _instance = new NotificationManager2(context);
    }

    public static NotificationManager2 getInstance() {
        return _instance;
    }

    public static boolean isEnabled() {
        return _enabled;
    }


    public enum State {
        Initial,
        Authenticating,
        CheckingConnectivity,
        AwaitingAuthenticationRetry,
        Monitoring,
        AwaitingMonitorRetry,
        InvalidCredentials,
        PendingReset,
        Stopping,
        Stopped,
        Restarting
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onConnectivityChanged();
        }
    }

    /**
     * Does nothing while the state is Initial. The first event afterwards only records the network
     * identity; a later event restarts only if the identity differs. Example: recorded 31 on
     * mobile, Wi-Fi joins giving 32 combined with the SSID hash, so restart runs; a repeat
     * broadcast with the same value does nothing.
     */
    private void onConnectivityChanged() {
        if (state != State.Initial) {
            int newNetworkId = getNetworkId(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
            if (networkId != -1 && newNetworkId != networkId) {
                networkId = newNetworkId;
                restart();
            } else if (networkId == -1) {
                networkId = newNetworkId;
            }
        }
    }

    private int networkId;

    /**
     * Builds a comparable identity rather than a real id: 0 when not connected, otherwise 31 plus
     * the network type, and for Wi-Fi with a non-empty SSID also 31 times that value plus the
     * SSID's hashCode. Example: TYPE_MOBILE (0) gives 31; TYPE_WIFI (1) gives 32, then 992 +
     * ssid.hashCode(). Losing the connection gives 0, which differs from any connected value, so a
     * drop also counts as a change.
     */
    private int getNetworkId(NetworkInfo networkInfo) {
        int h;
        if (networkInfo == null || !networkInfo.isConnected()) {
            h = 0;
        } else {
            int type = networkInfo.getType();
            h = 31 + type;

            if (type == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && !StringUtils.isNullOrEmpty(wifiInfo.getSSID())) {
                    String ssid = wifiInfo.getSSID();
                    h = 31 * h + ssid.hashCode();
                }
            }
        }
        return h;
    }

    /**
     * Holding _stateChangeLock makes each transition and its listener event atomic with respect to
     * other setState calls. While stopping, only the three shutdown states get through, so a
     * worker pass that finishes late cannot overwrite Stopping or Restarting.
     */
    private void setState(State newState) {
        synchronized (_stateChangeLock) {

            if (!stopping || newState == State.Stopped || newState == State.Restarting || newState == State.Stopping) {
                AppLog.log(LogLevel.Trace, String.format("Notification Manager state: %s => %s", this.state, newState));
                this.state = newState;
                if (stateListeners.hasListeners())
                    stateListeners.fire(new StatusEvent(this));
            } else {
                AppLog.log(LogLevel.Trace, String.format("Notification Manager ignoring state change: %s => %s because it is stopping", this.state, newState));
            }
        }
    }

    /**
     * Subscribers are added to whichever monitor instance is current; runLoop builds a replacement
     * from the old monitor when details change.
     */
    public void subscribe(final NotificationSubscriber subscriber, final String node) {
        this.monitor.addSubscriber(subscriber, node);
    }

    public boolean isTracking(final String node) {
        return this.monitor.hasSubscriber(node);
    }

    /**
     * Aborts to Stopped, clearing restartPending, when no discovery service is enabled or no last
     * user is stored, because a settings change will restart it later. A Stopped manager is moved
     * to Restarting so it passes the check below; any other state except Initial means a worker
     * already exists. Otherwise creates a fresh retry scope, sets Authenticating so the first
     * worker pass goes to waitForUserToAuthenticate, then starts the worker and listens to monitor
     * requests.
     */
    public void start2() {
        if (!DiscoveryServices.hasEnabledService()) {
            AppLog.log(LogLevel.Trace, "Asked to start notif mgr but no service configured. The mgr will be restarted on config change, so aborting.");
            setState(State.Stopped);
            synchronized (_stateLock) {
                restartPending = false;
            }
            return;
        }

        if (!CredentialsManager.getInstance().hasLastUser()) {
            AppLog.log(LogLevel.Trace, "Asked to start notif mgr but no user configured. The mgr will be restarted on config change, so aborting.");
            setState(State.Stopped);
            synchronized (_stateLock) {
                restartPending = false;
            }
            return;
        }

        if (this.state == State.Stopped)
            setState(State.Restarting);

        if (!this.state.equals(State.Initial) && !this.state.equals(State.Restarting)) {
            // If it's on any other state it's already running.
            return;
        }

        AppLog.log(LogLevel.Trace, "Starting Notification Manager");
        this.retryWaiter = new ResourceScope(new BackoffSchedule(RETRY_POLICY, RETRY_TIMEOUT));

        setState(State.Authenticating);
        this.notifier = new WorkerThread(new Task() {
            @Override
            public void execute() {
                NotificationManager2.this.runLoop();
            }
        }, true, "Notification Management");
        this.monitor.addLaunchedListener(this);
        this.monitor.addFinishedListener(this);
    }

    public void stop() {
        this.stopAndMaybeRestart(false);
    }

    /**
     * Does nothing unless a worker exists. The old state is captured before the switch to
     * Restarting or Stopping because it tells which wait the worker is blocked in: the retry
     * timer, the auth latch, or the monitor's completion latch. Other states get no wake-up, and
     * the join then waits for the current pass to finish. With restart true the final state stays
     * Restarting, which start2 accepts.
     */
    private void stopAndMaybeRestart(boolean restart) {
        if (this.notifier != null) {
            AppLog.log(LogLevel.Trace, "Stopping Notification Manager, currently in state: " + this.state);

            stopping = true;
            this.monitor.removeFinishedListener(this);
            this.monitor.removeLaunchedListener(this);
            State oldState = this.state;

            if (restart)
                setState(State.Restarting);
            else
                setState(State.Stopping);

            switch (oldState) {
                // note this is not an ideal stopping strategy. The best way would be to protect
                // each state with a method like setState.

                case Initial:
                case AwaitingAuthenticationRetry:
                case AwaitingMonitorRetry:
                    this.retryWaiter.signal();
                    break;

                case InvalidCredentials:
                case Authenticating:
                    this.authWaiter.release();
                    break;

                case Monitoring:
                    // Have to hope this one unwinds properly.
                    this.monitor.stopMonitoring(true);
                    break;
            }

            // Wait for thread to complete
            if (this.notifier != null) {
                try {
                    // Joins the worker so it no longer reads retryWaiter or monitor when they are
                    // closed or replaced below; an interrupt just ends the wait early.
                    this.notifier.awaitThread();
                } catch (InterruptedException e) {
                }
                this.notifier = null;
            }

            if (this.retryWaiter != null) {
                this.retryWaiter.close();
                this.retryWaiter = null;
            }

            if (!restart)
                setState(State.Stopped);

            AppLog.log(LogLevel.Trace, "Notification Manager Stopped, state is now " + this.state);
        }
    }

    /**
     * With the configuration gone it stops fully and clears restartPending, since runLoop will not
     * run again to clear it. Otherwise it stops in Restarting and calls start2. In both branches
     * stopping is cleared after the stop because setState would otherwise reject the states that
     * start2 and the next worker set.
     */
    private void restart() {

        if (_restartLock.tryLock()) {
            try {
                boolean shouldRestart = DiscoveryServices.hasEnabledService() && CredentialsManager.getInstance().hasLastUser();
                if (!shouldRestart) {
                    AppLog.log(LogLevel.Trace, "Restart progress: not restarting again bc config missing");
                    stopAndMaybeRestart(false);
                    AppLog.log(LogLevel.Trace, "Restart progress: stopped");
                    stopping = false;
                    restartPending = false;
                } else {
                    AppLog.log(LogLevel.Trace, "Restart progress: stopping");
                    this.stopAndMaybeRestart(true);
                    AppLog.log(LogLevel.Trace, "Restart progress: stopped, starting");
                    stopping = false;
                    this.start2();
                    AppLog.log(LogLevel.Trace, "Restart progress: started again");
                }
            } finally {
                _restartLock.unlock();
            }
        } else {
            AppLog.log(LogLevel.Trace, "Restart progress: ignored new request bc already in progress");
        }
    }

    /**
     * Lets the user skip a wait: it releases the auth latch, signals the backoff timer, or, while
     * monitoring, runs a full restart. Other states are left alone.
     */
    public void retry() {
        switch (this.state) {
            case InvalidCredentials:
            case Authenticating:
                this.authWaiter.release();
                break;

            case Monitoring:
                this.restart();
                break;

            case AwaitingMonitorRetry:
            case AwaitingAuthenticationRetry:
                this.retryWaiter.signal();
                break;
        }
    }

    /**
     * This is called when the state of the Credentials Form changes
     */
    @Override
    public void onCredentialStateChanged(ValidationState newState) {
        if (newState == ValidationState.Valid) {
            if (this.state == State.AwaitingAuthenticationRetry) {
                this.retryWaiter.signal();
            } else if (this.state == State.Authenticating) {
                this.authWaiter.release();
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        if (this.state == State.AwaitingAuthenticationRetry) {
            if (this.retryWaiter != null)
                this.retryWaiter.signal();
        }
    }

    @Override
    public void onLoginFailure() {
        if (this.state == State.Authenticating) {
            if (this.authWaiter != null)
                this.authWaiter.release();
        }
    }

    /**
     * Each call handles the current state once and leaves the next state set; while stopping is
     * false the worker keeps calling it. Being synchronized keeps two passes from overlapping. The
     * monitor is swapped before the switch so that this pass already uses the new user or service.
     */
    private synchronized void runLoop() {
        //this is the method called by background thread

        AppLog.log(LogLevel.Trace, "Notification Manager Thread: state = " + state.toString());

        // If the user or service changed, replace the monitor before continuing.
        synchronized (_stateLock) {
            if (restartPending) {
                AppLog.log(LogLevel.Trace, "Killing off old monitor because details have changed");

                monitor.close();
                AppLog.log(LogLevel.Trace, "Creating new monitor");
                this.monitor = new NotificationMonitor(this.monitor);
                AppLog.log(LogLevel.Trace, "Monitor refreshed successfully");

                restartPending = false;
            }
        }

        switch (this.state) {
            case Initial:
            case Authenticating:
            case InvalidCredentials:
                AppLog.log(LogLevel.Trace, "Notification Manager: calling waitForUserToAuthenticate");
                waitForUserToAuthenticate();
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitForUserToAuthenticate complete");
                break;

            case CheckingConnectivity:
                AppLog.log(LogLevel.Trace, "Notification Manager: call to checkConnection starting");
                checkConnection();
                AppLog.log(LogLevel.Trace, "Notification Manager: call to checkConnection complete");
                break;

            case AwaitingAuthenticationRetry:
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitForAuthentication starting");
                waitForAuthentication();
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitForAuthentication complete");
                break;

            case AwaitingMonitorRetry:
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitForMonitoring starting");
                waitForMonitoring();
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitForMonitoring complete");
                break;

            case Monitoring:
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitWhileMonitoring starting");
                waitWhileMonitoring();
                AppLog.log(LogLevel.Trace, "Notification Manager: call to waitWhileMonitoring complete");
                break;

            default:
                AppLog.log(LogLevel.Trace, "Notification Manager: unprocessed state " + state);
                break;
        }

        // Once stopping is set the worker is told to end after this pass. PendingReset has no case
        // in the switch, so it is turned into AwaitingMonitorRetry to keep the loop moving.
        if (stopping)
            this.notifier.setRunning(false);
        else if (state == State.PendingReset) {
            AppLog.log(LogLevel.Trace, "Notification Manager Thread Should not be in Pending Reset State. Switching to something else");
            setState(State.AwaitingMonitorRetry);
        }
    }

    /**
     * When RemoteConnectionState says not to try, it only records the next retry time and waits.
     * Otherwise it asks the service locator for the Notification service and starts monitoring at
     * that URL, clearing the retry and monitoring-ended times and past errors. Any failure,
     * including a malformed URL from startMonitoring, leads to AwaitingMonitorRetry;
     * isOfflineError then decides between reporting the cause as an error and reporting a
     * disruption.
     */
    private void checkConnection() {
        if (!RemoteConnectionState.getInstance().shouldAttemptConnection()) {
            AppLog.log(LogLevel.Trace, "Not retesting connection as connection state says do not attempt");
            timestamps.setFifthTime(DateTime.now().plusSeconds(retryWaiter.getSchedule().getDelaySeconds()));
            setState(State.AwaitingMonitorRetry);
        } else {
            addInfo("Connecting");

            try {
                this.timestamps.setFirstTime(DateTime.now());
                String locatorUrl = ServiceLocator.Instance.requestService("Notification");
                addInfo("Connected");
                timestamps.setSecondTime(DateTime.now());
                this.timestamps.setFifthTime(null);
                this.timestamps.setThirdTime(null);
                RemoteConnectionState.getInstance().clearErrors();

                this.startMonitoring(locatorUrl);
            }
            catch(ServiceUnavailableException e){

                this.timestamps.setFifthTime(DateTime.now().plusSeconds(retryWaiter.getSchedule().getDelaySeconds()));

                setState(State.AwaitingMonitorRetry);
                this.addError("Connect failed", e.getCause());

                // For a ServiceUnavailableException, isOfflineError classifies it by its cause
                // chain.
                if(isOfflineError(e)){
                    AppLog.log(LogLevel.Trace, "Setting ConnectionStatus to offline after connection failed - exception type: "+describeException(e));
                    RemoteConnectionState.getInstance().reportError(e.getCause());
                }
                else {
                    AppLog.log(LogLevel.Trace, "Setting ConnectionStatus to disrupted after connection failed - exception type "+describeException(e));
                    RemoteConnectionState.getInstance().reportDisruption();
                }
            }
            catch (Exception e) {
                AppLog.logError(TAG, e, "Exception whilst testing connection");

                this.timestamps.setFifthTime(DateTime.now().plusSeconds(retryWaiter.getSchedule().getDelaySeconds()));

                setState(State.AwaitingMonitorRetry);
                this.addError("Connect failed", e.getCause());
                if(isOfflineError(e)){
                    AppLog.log(LogLevel.Trace, "Setting ConnectionStatus to offline after connection failed - exception type "+describeException(e));
                    RemoteConnectionState.getInstance().reportError(e.getCause());
                }
                else {
                    AppLog.log(LogLevel.Trace, "Setting ConnectionStatus to disrupted after connection failed - exception type "+describeException(e));
                    RemoteConnectionState.getInstance().reportDisruption();
                }
            }
        }
    }

    /**
     * Walks the cause chain into a string such as
     * ServiceUnavailableException->ServiceCallFailedException->XmlPullParserException for logging.
     * It stops at an exception that is its own cause.
     */
    private String describeException(Throwable ex){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ex.getClass().getSimpleName());
        if(ex.getCause() != null && ex.getCause() != ex) {
            stringBuilder.append("->");
            stringBuilder.append(describeException(ex.getCause()));
        }
        return stringBuilder.toString();
    }

    private void addError(String message, Throwable error) {
        ErrorRecord record = new ErrorRecord(message);
        record.setError(error);
        this.addLogEntry(record);
    }

    private void addInfo(String message) {
        ErrorRecord record = new ErrorRecord(message);
        this.addLogEntry(record);
    }

    /**
     * Inserts at index 0 so the list reads newest first. Since entries arrive one at a time,
     * removing index 20 after the 21st insert drops the oldest one and keeps the size at 20.
     */
    private void addLogEntry(ErrorRecord record) {
        this.recentLog.add(0, record);

        //trim it down by removing extra things beyond 20 entries
        if (this.recentLog.size() > 20)
            this.recentLog.remove(20);
    }


    /**
     * Blocks until the monitor signals completion or the wait is interrupted. The loss is logged
     * only when it was not caused by a stop or restart. When not stopping, the next state is
     * picked from the error: an auth-failure fault code marks the token expired, transient or not,
     * and goes to InvalidCredentials; an expired security token goes to Authenticating; any other
     * error retries monitoring. An end without error is reported as an auth conflict.
     */
    private void waitWhileMonitoring() {
        //this method is called and remains in by background thread until monitoring either fails for network reasons
        //or ends bc we told it to, or it dies for some other reason
        try {
            CompletionLatch h = this.monitor.getCompletionSignal();
            if (h != null) {
                h.await();
            } else {
                AppLog.log(LogLevel.Warning, "Monitor handle is null - perhaps it's been killed");
            }

        } catch (InterruptedException e) {
            //just swallow if we close it directly
        }

        //handle end of monitoring for whatever reason

        Throwable error = this.monitor.getLastError();
        if (error != null && state != State.Restarting &&state != State.Stopped && !stopping) {
            this.addError("Notification connection lost", error);
            RemoteConnectionState.getInstance().reportDisruption();
        }

        this.monitor.stop();

        if (!stopping) {
            //in the next state we either verify credentials or try to reconnect
            State nextPendingState = State.AwaitingMonitorRetry;

            if (this.monitor.hasError()) {
                Exception lastError = this.monitor.getLastError();
                if (lastError instanceof ServiceFaultException) {
                    int thrownCode = ((ServiceFaultException)lastError).getFault().getCode();
                    if (LoginManager.isAuthFailureCode(thrownCode)) {
                        // If we successfully get new credentials the credentials manager will fire and we'll attempt to monitor again.
                        boolean isTransient = LoginManager.isTransientFailureCode(thrownCode);
                        CredentialsManager.getInstance().onTokenExpired(isTransient);
                        nextPendingState = State.InvalidCredentials;
                        this.notifyError(lastError.getMessage());
                    }
                }else if (lastError instanceof SecurityTokenExpiredException) {
                    // If we successfully get new credentials the credentials manager will fire and we'll attempt to monitor again.
                    CredentialsManager.getInstance().onTokenExpired(true);
                    nextPendingState = State.Authenticating;
                    this.notifyError(lastError.getMessage());
                }
            } else {
                AppLog.log(LogLevel.Trace, "Setting ConnectionStatus to offline after monitoring ended; monitor last result: "+ this.monitor.getMessage());
                RemoteConnectionState.getInstance().onAuthConflict();
            }

            setState(nextPendingState);

            //set the next timestamps
            this.timestamps.setFirstTime(null);
            this.timestamps.setThirdTime(DateTime.now());
            this.timestamps.setFourthTime(null);

            // reset the wait strategy so the next retry happens quickly
            if (this.monitor.hasReceivedNotification()) {
                AppLog.log(LogLevel.Trace, "Resetting monitor wait strategy");
                retryWaiter.getSchedule().reset();
            }

            this.timestamps.setFifthTime(DateTime.now().plusSeconds(retryWaiter.getSchedule().getDelaySeconds()));
        }
    }

    @Override
    public void onRequestLaunched(FailureEvent event) {
        if (this.stateListeners.hasListeners()) this.stateListeners.fire(new StatusEvent(this));
    }

    @Override
    public void onRequestFinished(CompletionEvent event) {
        if (this.monitor.hasError())
            this.addError("Error", this.monitor.getLastError());
        else
            this.addInfo(this.monitor.getMessage());
        if (this.stateListeners.hasListeners()) this.stateListeners.fire(new StatusEvent(this));
    }

    /**
     * Sends the message to status listeners; used when monitoring ends for an authentication
     * reason.
     */
    private void notifyError(String message) {
        if (this.statusListeners.hasListeners())
            this.statusListeners.fire(new MessageEvent(this, message));
    }

    /**
     * The credential state is read once, before any wait. If it is not valid and no authentication
     * is running, it starts reauthentication without waiting; if one is already running or the
     * credentials were marked invalid, it blocks on authWaiter. The decision below uses the
     * earlier reading, so waking after credentials became valid still passes through
     * AwaitingAuthenticationRetry, whose retry wait the same callbacks can cut short.
     */
    private void waitForUserToAuthenticate() {
        ValidationState cmanCredsState = CredentialsManager.getInstance().getCredentialState();

        if (cmanCredsState != ValidationState.Valid) {
            if (!CredentialsManager.getInstance().isBusy() && this.state != State.InvalidCredentials) {
                CredentialsManager.getInstance().reauthenticate(this.context);
            } else {
                //wait until we're signalled
                try {
                    this.authWaiter.await();
                } catch (InterruptedException e) {
                }
            }
        }

        if (cmanCredsState == ValidationState.Valid) {
            setState(State.CheckingConnectivity);
        } else {
            setState(State.AwaitingAuthenticationRetry);
        }
    }

    /**
     * Skipped while stopping, so shutdown does not open a new monitoring session; the state then
     * stays CheckingConnectivity.
     */
    private void startMonitoring(String locatorUrl) throws MalformedURLException {
        if (!this.stopping) {
            this.monitor.startMonitoring(locatorUrl);
            setState(State.Monitoring);
        }
    }

    /**
     * Publishes the next retry time, blocks until the backoff delay passes or something signals,
     * then records when the wait ended and goes back to authentication.
     */
    private void waitForAuthentication() {
        this.timestamps.setFifthTime(DateTime.now().plusSeconds(retryWaiter.getSchedule().getDelaySeconds()));
        this.retryWaiter.waitForRetry();
        this.timestamps.setFourthTime(DateTime.now());
        this.timestamps.setFifthTime(null);
        setState(State.Authenticating);
    }

    /**
     * Same timer wait as waitForAuthentication, but afterwards it checks the connection again
     * rather than authenticating.
     */
    private void waitForMonitoring() {
        this.timestamps.setFifthTime(DateTime.now().plusSeconds(retryWaiter.getSchedule().getDelaySeconds()));
        this.retryWaiter.waitForRetry();
        this.timestamps.setFourthTime(DateTime.now());
        this.timestamps.setFifthTime(null);
        setState(State.CheckingConnectivity);
    }

    private boolean closed;

    /**
     * Makes close idempotent: only the first call stops the manager. Passing false marks it closed
     * without stopping.
     */
    private void closeOnce(boolean close) {
        if (!this.closed) {
            if (close) this.stop();
            this.closed = true;
        }
    }


    @Override
    public void close() {
        this.closeOnce(true);
    }


    /**
     * Receives a StatusEvent after every accepted state change and after each monitor request
     * starts or finishes.
     */
    public interface StateListener {
        void onStateChanged(StatusEvent event);
    }

    /**
     * Receives messages from notifyError, such as the reason monitoring ended for authentication.
     */
    public interface StatusListener {
        void onStatusChanged(MessageEvent event);
    }

    private Object listenerLock;

    private Object statusLock;
    private EventDispatcher<StatusListener, MessageEvent> statusListeners;

    @Override
    public void onSettingChanged(SettingChangedEvent e) {
        String key = e.getKey();
        //if the service (LastDiscoveryService) or user (LastUserName) changes, restart notif monitor.
        if (key.equals("LastUserName") || key.equals("LastDiscoveryService")) {
            Thread checkAndRestart = new Thread() {
                @Override
                public void run() {
                    synchronized (_stateLock) {
                        if (restartPending) {
                            // Already restarting because of service change. No need to restart again.
                            return;
                        }

                        // Restart the notification manager.
                        AppLog.log(LogLevel.Trace, "Restarting notification manager because the username/service has changed");
                        restartPending = true;
                    }
                    restart();
                }
            };
            checkAndRestart.start();
        }
    }


    /**
     * Decides whether a failure means the device is offline rather than the service being
     * disrupted. Wrapping ServiceUnavailable and ServiceCallFailed exceptions are judged by their
     * cause. An XmlPullParserException cause counts as offline because the response may have been
     * cut off. For a service fault, codes 50006 and 54020 count as not offline and every other
     * code counts as offline. Any other exception type counts as not offline.
     */
    private static boolean isOfflineError(Throwable exception) {
        boolean retval = false;

        if (exception instanceof ServiceUnavailableException) {
            if (((ServiceUnavailableException) exception).getCause() != null && ((ServiceUnavailableException) exception).getCause() != exception)
                retval = isOfflineError((((ServiceUnavailableException) exception).getCause()));
        } else if (exception instanceof ServiceCallFailedException) {
            if (((ServiceCallFailedException) exception).getCause() != null && ((ServiceCallFailedException) exception).getCause() != exception) {
                Throwable cause = ((ServiceCallFailedException) exception).getCause();
                if (cause instanceof XmlPullParserException) {
                    //it might be that the service did respond, but we did not get its server-error response, eg if network drops during call.
                    retval = true;
                } else {
                    retval = isOfflineError(cause);
                }
            }
        } else if (exception instanceof ServiceFaultException) {
            int faultCode = ((ServiceFaultException) exception).getFault().getCode();

            if (faultCode == 50006
                    || faultCode == 54020) {
                retval = false;
            } else {
                retval = true;
            }
        }

        return retval;
    }
}
