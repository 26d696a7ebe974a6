/*
 * Tracks whether the app can reach its server by combining the device's active network, discovery
 * service configuration, credential validation state, sign-in conflicts, client-management
 * failures, reported errors, disruptions and ongoing requests into one ConnectionState plus an
 * offline reason. Each of these inputs, whether it arrives as an Android connectivity broadcast, a
 * credential or login callback, a settings change or a call to a public report method, ends in
 * updateConnectionState, which recomputes the state from scratch in a fixed priority order.
 * Registered ConnectionStateListener objects receive a ConnectionStateChange when the state
 * changes, and a DescriptionChange carrying user-facing text when the offline reason changes. The
 * single shared instance is created lazily by getInstance and registers itself with the context,
 * CredentialsManager and Settings while it is being constructed.
 */
package com.renvaro.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.auth.LoginListener;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.settings.SettingChangedEvent;
import com.renvaro.business.settings.SettingListener;
import com.renvaro.business.settings.Settings;
import com.renvaro.common.EventDispatcher;
import com.renvaro.common.StringUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.clientvalidation.ClientValidationResult;
import com.renvaro.services.logging.LogLevel;

/**
 * Acts as the connectivity broadcast receiver, the credential and login listener, and the settings
 * listener all at once, so every one of those callbacks feeds the same reevaluation.
 */
public class RemoteConnectionState extends BroadcastReceiver implements LoginListener, SettingListener, FormsListener {

    /**
     * Monitor used only for the creation step inside getInstance.
     */
    private static Object lock = new Object();
    private static RemoteConnectionState instance;

    private ConnectionState connectionState = ConnectionState.Offline;
    /**
     * Error passed to reportError while not Offline; while it is non-null the state stays Offline
     * with EarlierConnectionError, unless a higher-priority reason applies. It is cleared by
     * clearErrors or by a move to any non-Offline state.
     */
    private Throwable lastError;
    /**
     * Set by setActivityOngoing and cleared by reportError, reportDisruption and
     * onRequestFinished; it turns an Online result into Active.
     */
    private boolean activityOngoing = false;
    private ConnectivityManager connectivityManager;
    /**
     * Reason for the current Offline state, recomputed on each update; it stays null when the
     * state is not Offline, and also when Offline comes from Local credentials with a log-in in
     * progress.
     */
    private OfflineReason offlineReason;
    private ListenerDispatcher listeners = new ListenerDispatcher();
    /**
     * Set once by onAuthConflict and reset only by a change to the LastUserName or
     * LastDiscoveryService setting.
     */
    private boolean signedInElsewhere = false;
    /**
     * Non-null keeps the state Offline with reason ClientManagement; its message can supply the
     * description text.
     */
    private ClientValidationResult clientManagementFailure = null;

    /**
     * Set by reportDisruption and cleared by clearErrors; it turns an Online or would-be Active
     * result into Disrupted.
     */
    private boolean disrupted = false;
    /**
     * When true, credential state is skipped and a usable network with configured discovery yields
     * Online.
     */
    private boolean ignoreCredentials = false;

    /**
     * The first check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static RemoteConnectionState getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RemoteConnectionState();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, from getInstance, and subscribes this object to every source of state change
     * before computing the first state.
     */
    private RemoteConnectionState() {

        Context context = AppContext.getContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity broadcasts call onReceive, which reevaluates the state whenever the
        // device's network changes.
        context.registerReceiver(this, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        // Both registrations are needed: addStateListener delivers onCredentialStateChanged, while
        // registerCallback delivers onLoginSuccess and onLoginFailure.
        CredentialsManager.getInstance().addStateListener(this);
        CredentialsManager.getInstance().registerCallback(this);
        Settings.getInstance().addListener(this);

        // Initialize the connection state once setup is done.
        reevaluate();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Builds a fresh description from the current state and offline reason. For Active, Connecting
     * and Online, offline and needsAttention stay false and there is no banner. Disrupted is shown
     * as offline but not needing attention. Offline cases pick text and banner by reason.
     */
    public ConnectionDescription getConnectionDescription() {

        ConnectionDescription desc = new ConnectionDescription();
        String text;
        String bannerText;

        switch (connectionState) {
            case Active:
                text = AppContext.getContext().getResources()
                        .getString(
                                R.string.connection_state_description_active);
                bannerText = null;
                break;

            case Connecting:
                text = AppContext.getContext().getResources()
                        .getString(
                                R.string.connection_state_description_connecting);
                bannerText = null;
                break;

            // Disrupted counts as offline for display even though connectionState is not Offline.
            case Disrupted:
                desc.offline = true;
                desc.needsAttention = false;
                text = AppContext.getContext().getResources()
                        .getString(
                                R.string.connection_state_description_disrupted);
                bannerText = AppContext.getContext().getResources()
                        .getString(
                                R.string.connection_state_banner_disrupted);
                break;

            case Offline:

                // Offline with a null reason is reached when Local credentials coincide with a
                // log-in in progress, or before any update has run, and shows the unknown text
                // with no banner.
                if (offlineReason == null) {
                    text = AppContext.getContext().getResources()
                            .getString(
                                    R.string.connection_state_description_unknown);
                    bannerText = null;
                    break;
                }

                switch (offlineReason) {

                    case EarlierConnectionError:
                        desc.offline = true;
                        desc.needsAttention = true;
                        text = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_description_offline_after_error);
                        bannerText = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_banner_offline_after_error);
                        break;

                    case DeviceNetworkState:
                        desc.offline = true;
                        desc.needsAttention = false;
                        text = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_description_no_network);
                        bannerText = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_banner_no_network);
                        break;

                    // When CredentialsManager holds a last login exception its reason message
                    // replaces the generic text; for example a reason message of "Bad password"
                    // gives the auth_failure_prefix string, a space, then "Bad password".
                    case MissingOrInvalidCreds:
                        desc.offline = true;
                        desc.needsAttention = true;
                        AuthenticationOperationException lastLoginError = CredentialsManager.getInstance().getLastException();

                        if (lastLoginError == null) {
                            text = AppContext.getContext().getResources()
                                    .getString(
                                            R.string.connection_state_description_missing_creds);
                            bannerText = AppContext.getContext().getResources()
                                    .getString(
                                            R.string.connection_state_banner_missing_creds);
                            break;
                        }

                        text = AppContext.getContext().getResources()
                                .getString(
                                        R.string.auth_failure_prefix) + " " + lastLoginError.getReasonMessage();
                        bannerText = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_banner_offline_bad_auth);
                        break;

                    case MissingServiceConfig:
                        desc.offline = true;
                        desc.needsAttention = true;
                        text = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_description_missing_service);
                        bannerText = AppContext.getContext().getResources().getString(
                                R.string.connection_state_banner_missing_service);
                        break;

                    case AuthConflict:
                        desc.offline = true;
                        desc.needsAttention = true;
                        text = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_description_auth_conflict);
                        bannerText = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_banner_auth_conflict);
                        break;

                    // This reason is only chosen while clientManagementFailure is non-null; an
                    // empty or null message falls back to the stock description.
                    case ClientManagement:
                        desc.offline = true;
                        desc.needsAttention = true;
                        bannerText = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_banner_client_management);
                        if (StringUtils.isNullOrEmpty(clientManagementFailure.getMessage()))
                            text = AppContext.getContext().getResources()
                                    .getString(
                                            R.string.connection_state_description_client_management);
                        else
                            text = clientManagementFailure.getMessage();
                        break;

                    default:
                        text = AppContext.getContext().getResources()
                                .getString(
                                        R.string.connection_state_description_unknown);
                        bannerText = null;
                }
                break;

            case Online:
                text = AppContext.getContext().getResources()
                        .getString(
                                R.string.connection_state_description_online);
                bannerText = null;
                break;
            default:
                text = AppContext.getContext().getResources()
                        .getString(
                                R.string.connection_state_description_unknown);
                bannerText = null;
        }

        // A new ConnectionDescription starts with null text fields, so the chosen text is copied
        // in; the banner is set only when one was chosen.
        if (desc.descriptionText == null) {
            desc.descriptionText = text;
        }
        if (desc.bannerText == null && bannerText != null) {
            desc.bannerText = bannerText;
        }

        return desc;
    }

    /**
     * Passes force as true, so updateConnectionState runs the set-and-log branch even when the
     * recomputed state equals the current one.
     */
    public void setIgnoreCredentials(boolean value) {
        this.ignoreCredentials = value;
        this.updateConnectionState(true);
    }

    public void setActivityOngoing(boolean isOngoing) {
        activityOngoing = isOngoing;
        reevaluate();
    }

    /**
     * Does nothing when the candidate matches the current state, so listeners only hear real
     * transitions.
     */
    private void setConnectionState(ConnectionState candidate) {

        if (this.connectionState != candidate) {
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    String.format("Setting connection state to %1$s", candidate));
            ConnectionState previousState = this.connectionState;
            this.connectionState = candidate;
            // Moving to any state other than Offline discards a stored error, so a later return to
            // Offline is not blamed on it.
            if (this.connectionState != ConnectionState.Offline) {
                this.lastError = null;
            }
            this.notifyStateChanged(previousState, this.connectionState);
        }

    }

    /**
     * Receives the CONNECTIVITY_ACTION broadcasts registered in the constructor; the intent
     * contents are not read, and the network is queried again during reevaluation.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.log("RemoteConnectionState", LogLevel.Trace,
                String.format("RemoteConnectionState onReceive() for CONNECTIVITY_ACTION"));

        this.reevaluate();
    }

    /**
     * Trace-only logging; any Throwable raised while reading the network info is swallowed so
     * logging cannot break an update.
     */
    private void logNetworkState(NetworkInfo networkInfo, ConnectionState state) {
        try {
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    String.format("*** NETWORK STATE CHANGED TO %1$s ***", state));
            // Network details are logged only for states other than Offline; those states are only
            // reached with a non-null networkInfo, because a null one yields Offline with
            // DeviceNetworkState or MissingServiceConfig.
            if (state != ConnectionState.Offline) {
                AppLog.log("RemoteConnectionState", LogLevel.Trace,
                        String.format("    STATE = %1$s ***", networkInfo.getDetailedState()));
                AppLog.log("RemoteConnectionState", LogLevel.Trace,
                        String.format("    TYPE = %1$s ***", networkInfo.getTypeName()));
                AppLog.log("RemoteConnectionState", LogLevel.Trace,
                        String.format("    SUBTYPE = %1$s ***", networkInfo.getSubtypeName()));
                AppLog.log("RemoteConnectionState", LogLevel.Trace,
                        String.format("    REASON = %1$s ***", networkInfo.getReason()));
                AppLog.log("RemoteConnectionState", LogLevel.Trace,
                        String.format("    INFO = %1$s ***", networkInfo.getExtraInfo()));
            }

        } catch (Throwable _ignored) {
        }
    }

    /**
     * Maps the device network to the starting state: null or not available gives Offline, anything
     * else gives Online.
     */
    private static ConnectionState connectionStateFrom(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Network info is null, so reporting it as offline");
            return ConnectionState.Offline;
        }

        if (!networkInfo.isAvailable()) {
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Network info reports not available, so reporting it as offline");
            return ConnectionState.Offline;
        }

        return ConnectionState.Online;
    }

    /**
     * Activity always stops, but the error is only recorded while not Offline; for example, while
     * Online reportError(e) stores e and reevaluation yields Offline with EarlierConnectionError.
     */
    public void reportError(Throwable error) {
        activityOngoing = false;
        if (connectionState != ConnectionState.Offline) {
            lastError = error;
            reevaluate();
        }
    }

    /**
     * Passing null lifts the ClientManagement block on the next reevaluation.
     */
    public void setClientManagementFailure(ClientValidationResult clientValidationResult) {
        clientManagementFailure = clientValidationResult;
        reevaluate();
    }

    /**
     * Reevaluates only on the first report; later reports change nothing until a settings change
     * resets the flag.
     */
    public void onAuthConflict() {
        if (!signedInElsewhere) {
            signedInElsewhere = true;
            reevaluate();
        }
    }

    /**
     * Skips setting the flag when already Disrupted, but activity is cleared either way.
     */
    public void reportDisruption() {
        activityOngoing = false;
        if (connectionState != ConnectionState.Disrupted) {
            disrupted = true;
            reevaluate();
        }
    }

    /**
     * Reevaluates only if there was an error or a disruption to clear.
     */
    public void clearErrors() {
        if (lastError != null || disrupted) {
            lastError = null;
            disrupted = false;
            reevaluate();
        }
    }

    /**
     * Marks the end of a request, so an Active state falls back to Online.
     */
    public void onRequestFinished() {
        activityOngoing = false;
        reevaluate();
    }

    /**
     * Builds the event only when someone is listening; the change is logged either way.
     */
    private void notifyStateChanged(ConnectionState oldState, ConnectionState newState) {

        AppLog.log("RemoteConnectionState", LogLevel.Trace, String.format(
                "++onConnectionStateChanged(%1$s, %2$s)", oldState, newState));

        if (listeners.hasListeners()) {
            ConnectionStateChange evt = new ConnectionStateChange(oldState, newState);
            listeners.fire(evt);
        }
    }

    /**
     * Listeners get this event in addition to state changes, through the same dispatcher.
     */
    private void notifyDescriptionChanged(ConnectionDescription desc) {

        AppLog.log("RemoteConnectionState", LogLevel.Trace, String.format(
                "++onConnectionDescriptionChanged(%1$s)", desc));

        if (listeners.hasListeners()) {
            DescriptionChange evt = new DescriptionChange(desc);
            listeners.fire(evt);
        }
    }

    /**
     * The contains check keeps a listener from being registered, and so notified, twice.
     */
    public void addListener(ConnectionStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addListener(listener);
        }
    }

    public void removeListener(ConnectionStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.removeListener(listener);
        }
    }

    /**
     * Queries the active network directly rather than using connectionState, so it ignores
     * credentials, errors and service configuration.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    @Override
    public void onCredentialStateChanged(ValidationState state) {
        reevaluate();
    }

    private void reevaluate() {
        this.updateConnectionState(false);
    }

    /**
     * Synchronized so overlapping callbacks each compute and publish a complete result. The first
     * matching rule wins: no enabled discovery service, then no usable device network, then
     * sign-in elsewhere, then client-management failure, then a stored error, then credentials.
     * Only after that can Online be upgraded to Disrupted or Active.
     */
    private synchronized void updateConnectionState(boolean force) {

        AppLog.log("RemoteConnectionState", LogLevel.Trace, "Reevaluating connection state");

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        OfflineReason previousOfflineReason = offlineReason;
        // The reason is reset so that each branch below sets it afresh; the old value is kept to
        // decide whether a description event is due.
        offlineReason = null;

        ConnectionState proposedState = connectionStateFrom(networkInfo);

        // Server discovery is a prerequisite for everything else.
        if (!DiscoveryServices.hasEnabledService()) {
            // Checked before the device network, so a device with no network but no enabled
            // service reports MissingServiceConfig rather than DeviceNetworkState.
            proposedState = ConnectionState.Offline;
            offlineReason = OfflineReason.MissingServiceConfig;
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Setting ConnectionStatus to offline based on lack of service config");
        }
        // Device-level network connectivity is a prerequisite.
        else if (proposedState == ConnectionState.Offline) {
            offlineReason = OfflineReason.DeviceNetworkState;
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Setting ConnectionStatus to offline based on device network state");
        }
        // Signed in elsewhere.
        else if (signedInElsewhere) {
            proposedState = ConnectionState.Offline;
            offlineReason = OfflineReason.AuthConflict;
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Setting ConnectionStatus to offline based on sign-in elsewhere");
        } else if (clientManagementFailure != null) {
            proposedState = ConnectionState.Offline;
            offlineReason = OfflineReason.ClientManagement;
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Setting ConnectionStatus to offline based on client management failure");
        }
        // If we have an error then report ourselves as offline.
        else if (lastError != null) {
            proposedState = ConnectionState.Offline;
            offlineReason = OfflineReason.EarlierConnectionError;
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Setting ConnectionStatus to offline based on earlier connection error");
        }

        // Only now, if we still look good, consider credentials...
        else {

            ValidationState validationState = CredentialsManager.getInstance().getCredentialState();

            // Credentials are consulted only when every earlier check passed, so proposedState is
            // Online on entry here.
            if (!ignoreCredentials) {
                switch (validationState) {

                    case Missing:
                    case Unknown:
                    case Invalid:
                        proposedState = ConnectionState.Offline;
                        offlineReason = OfflineReason.MissingOrInvalidCreds;
                        AppLog.log("RemoteConnectionState", LogLevel.Trace,
                                "Setting ConnectionStatus to " + proposedState + " based on missing or invalid creds");
                        break;

                    // Local credentials count as Connecting only while CredentialsManager reports
                    // it is busy; that path leaves offlineReason null.
                    case Local:
                        if (CredentialsManager.getInstance().isBusy()) {
                            proposedState = ConnectionState.Connecting;
                            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                                    "Setting ConnectionStatus to " + proposedState + " based on local creds & log-in in progress");
                        } else {
                            proposedState = ConnectionState.Offline;
                            offlineReason = OfflineReason.MissingOrInvalidCreds;
                            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                                    "Setting ConnectionStatus to " + proposedState + " based on local creds & no log-in in progress");
                        }
                        break;

                    case Valid:
                        proposedState = ConnectionState.Online;
                        AppLog.log("RemoteConnectionState", LogLevel.Trace,
                                "Setting ConnectionStatus to " + proposedState + " based on valid creds");
                        break;

                    // Any other validation value, including ones added later to ValidationState,
                    // is treated like missing credentials.
                    default:
                        proposedState = ConnectionState.Offline;
                        offlineReason = OfflineReason.MissingOrInvalidCreds;
                        AppLog.log("RemoteConnectionState", LogLevel.Trace,
                                "Setting ConnectionStatus to " + proposedState + " based on null cred state");
                        break;
                }
            } else {
                proposedState = ConnectionState.Online;
                AppLog.log("RemoteConnectionState",
                        LogLevel.Trace,
                        "Setting ConnectionStatus to " + proposedState + " based on ignored credentials");
            }
        }

        // An earlier disruption overrides an online state.
        if (proposedState == ConnectionState.Online && disrupted) {
            // Disruption is tested before activity, so an Online state with both flags set becomes
            // Disrupted, not Active.
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Overriding ConnectionStatus to disrupted based on earlier connection issue");
            proposedState = ConnectionState.Disrupted;
        }

        // Ongoing activity is reported as active rather than online.
        else if (proposedState == ConnectionState.Online && activityOngoing) {
            proposedState = ConnectionState.Active;
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Overriding ConnectionStatus to " + proposedState + " based on ongoing activity");
        }

        // Without force an unchanged state skips both the state event and the network logging;
        // with force setConnectionState still fires no event if nothing changed.
        if (proposedState == connectionState && !force) {
            AppLog.log("RemoteConnectionState", LogLevel.Trace,
                    "Connection state unchanged as " + proposedState);
        } else {
            setConnectionState(proposedState);
            logNetworkState(networkInfo, proposedState);
        }

        // The description event follows reason changes, not state changes; for example Online to
        // Active keeps the reason null and sends no description event, while losing the network
        // moves null to DeviceNetworkState and sends one.
        if (previousOfflineReason != offlineReason) {
            notifyDescriptionChanged(getConnectionDescription());
        }

    }

    /**
     * Only a change of user name or discovery service resets the sign-in-elsewhere flag; other
     * setting keys are ignored here.
     */
    @Override
    public void onSettingChanged(SettingChangedEvent evt) {

        String key = evt.getKey();

        // Something in the log-in effectively changed?
        if (key.equals("LastUserName") || key.equals("LastDiscoveryService")) {

            // We're unlikely to be signed in elsewhere now?
            signedInElsewhere = false;

            // And have to recalculate state
            reevaluate();
        }
    }

    /**
     * Success and failure both just recompute, since CredentialsManager's own state carries the
     * outcome.
     */
    @Override
    public void onLoginSuccess() {
        reevaluate();
    }

    @Override
    public void onLoginFailure() {
        reevaluate();
    }

    /**
     * Is the application able to operate locally?
     *
     * @return true if it might be worth trying to do some work now, else false
     */
    public boolean isUsable() {
        // Every state other than Offline counts as usable.
        boolean usable = true;

        if (connectionState == ConnectionState.Offline) {
            usable = false;
            // While signed in elsewhere the result stays false whatever the reason; otherwise only
            // EarlierConnectionError and MissingOrInvalidCreds make an Offline state usable.
            if (!signedInElsewhere && offlineReason != null) {
                switch (offlineReason) {
                    case DeviceNetworkState:
                    case MissingServiceConfig:
                    case AuthConflict:
                    case ClientManagement:
                        usable = false;
                        break;
                    default:
                        usable = true;
                        break;
                }
            }
        }

        return usable;
    }

    /**
     * Should a connection to the server be attempted now?
     *
     * @return false while offline (no network or service, signed in elsewhere, client refused, or
     * missing or bad credentials), except after an earlier connection error, which a new attempt may clear
     */
    public boolean shouldAttemptConnection() {
        return connectionState != ConnectionState.Offline || offlineReason == OfflineReason.EarlierConnectionError;
    }

    /**
     * Routes each fired event to the matching listener method by its runtime type; anything that
     * is not a ConnectionStateChange is cast to DescriptionChange, so only these two event types
     * may be fired.
     */
    private class ListenerDispatcher extends EventDispatcher<ConnectionStateListener, Object> {

        @Override
        protected void notifyListener(ConnectionStateListener listener, Object evt) {
            if (evt instanceof ConnectionStateChange) {
                listener.onConnectionStateChanged2((ConnectionStateChange) evt);
            } else {
                listener.onDescriptionChanged((DescriptionChange) evt);
            }
        }
    }

    /**
     * Implementations receive both kinds of event and must handle each.
     */
    public interface ConnectionStateListener {
        void onDescriptionChanged(DescriptionChange change);

        void onConnectionStateChanged2(ConnectionStateChange change);
    }

    /**
     * Immutable record of one transition; both states come from setConnectionState, so the old
     * state always differs from the new one.
     */
    public class ConnectionStateChange {
        private ConnectionState oldState;
        private ConnectionState newState;

        public ConnectionStateChange(ConnectionState oldState, ConnectionState newState) {
            this.oldState = oldState;
            this.newState = newState;
        }

        public ConnectionState getOldState() {
            return oldState;
        }

        public ConnectionState getNewState() {
            return newState;
        }
    }

    /**
     * Wraps the description produced by getConnectionDescription at the moment the offline reason
     * changed.
     */
    public class DescriptionChange {
        private ConnectionDescription description;

        public DescriptionChange(ConnectionDescription description) {
            this.description = description;
        }
    }

    /**
     * Text and flags are filled in only by getConnectionDescription in the enclosing class; the
     * private constructor stops other code creating one.
     */
    public class ConnectionDescription {
        private String descriptionText;
        private String bannerText;
        private boolean offline = false;
        private boolean needsAttention = false;

        private ConnectionDescription() {
        }

        public String getBannerText() {
            return bannerText;
        }
    }

    /**
     * Declaration order does not set precedence; updateConnectionState decides which reason wins.
     */
    private enum OfflineReason {
        EarlierConnectionError, DeviceNetworkState, MissingOrInvalidCreds, MissingServiceConfig, AuthConflict, ClientManagement
    }

}
