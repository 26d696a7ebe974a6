/*
 * Keeps the app's single signed-in authentication session and a validation state derived from it,
 * and tells state listeners when that state changes. Sessions come from the stored last user name
 * and password, from a blocking re-authentication, or from callers of setCredentials. Clearing,
 * token expiry and changes to the user or discovery-service settings all move the state back to
 * Local, Missing or Invalid. Most changes to the current session take the shared lock. Setting
 * changes and token expiry are handled on new background threads. init must run before getInstance
 * returns anything but null.
 */
package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;
import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthResult;
import com.renvaro.business.AuthenticationEvent;
import com.renvaro.business.AuthenticationListener;
import com.renvaro.business.FormsChangeNotifier;
import com.renvaro.business.ReadyNotifier;
import com.renvaro.business.ReadyListener;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.ValidationState;
import com.renvaro.business.FormsListener;
import com.renvaro.business.notifications.AppNotification;
import com.renvaro.business.notifications.NotificationHelper;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.settings.SettingChangedEvent;
import com.renvaro.business.settings.SettingListener;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.taskqueue.TaskQueueConnector;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;

public class CredentialsManager implements SettingListener {
    /**
     * Mutable box that lets the anonymous AuthTask in reauthenticate pass its outcome back,
     * because locals captured by an anonymous class must be effectively final.
     */
    private static class Holder {
        boolean value;
    }

    private static final String tag;
    private static CredentialsManager instance;
    private static EventDispatcher<AuthenticationListener, AuthenticationEvent> dispatcher;
    private AuthConfig config;
    private boolean retryable;
    private AccountStore accountStore;
    /**
     * Guards currentCredentials and the state changes that follow it; Java monitors are
     * re-entrant, so a thread that already holds it may call back into setCredentials or
     * restoreCredentials without deadlock.
     */
    private final Object lock;
    private Object monitor;
    private AuthSession currentCredentials;
    private ValidationState credentialState;
    /**
     * Holds an exception only while the state is not Valid; every setState call clears it, because
     * it passes a null exception.
     */
    private AuthenticationOperationException lastException;
    private final ReadyNotifier sessionListeners;
    private final FormsChangeNotifier stateListeners;

    static {
        tag = CredentialsManager.class.getSimpleName();
        CredentialsManager.dispatcher = new EventDispatcher<AuthenticationListener, AuthenticationEvent>() {
            @Override
            protected void notifyListener(final AuthenticationListener l, final AuthenticationEvent e) {
                l.onAuthenticationEvent(e);
            }
        };
    }

    /**
     * Registers itself for settings changes, so from here on each settings event starts a thread
     * that runs handleSettingChange.
     */
    public CredentialsManager(final AuthConfig config) {
        this.lock = new Object();
        this.monitor = new Object();
        this.currentCredentials = null;
        this.credentialState = ValidationState.Unknown;
        this.lastException = null;
        this.sessionListeners = new ReadyNotifier();
        this.stateListeners = new FormsChangeNotifier();
        this.config = config;
        this.accountStore = new AccountStore(config);
        Settings.getInstance().addListener(this);
    }

    /**
     * Replaces any earlier instance; the old one stays registered with Settings, because nothing
     * here removes it.
     */
    public static void init(final AuthConfig config) {
        CredentialsManager.instance = new CredentialsManager(config);
    }

    public static CredentialsManager getInstance() {
        return CredentialsManager.instance;
    }

    /**
     * True only when a last user name is saved and the account store still finds an account with
     * that name.
     */
    public boolean hasLastUser() {
        final String lastUsername = Settings.getInstance().getString2("LastUserName");
        return !StringUtils.isNullOrEmpty(lastUsername) && this.accountStore.findAccount(lastUsername) != null;
    }

    public AuthConfig getConfig() {
        return this.config;
    }

    public AccountStore getAccountStore() {
        return this.accountStore;
    }

    public ValidationState getCredentialState() {
        return this.credentialState;
    }

    private void setState(final ValidationState state) {
        this.updateState(state, null);
    }

    private void updateState(final ValidationState state, final AuthenticationOperationException exception) {
        // Going Valid with no session is only logged, not refused; the state change still goes
        // ahead.
        if (this.currentCredentials == null && state == ValidationState.Valid) {
            AppLog.log(CredentialsManager.tag, LogLevel.Error, "Current credentials are null but we're going into the valid state, stack trace to follow");
            // Thrown and caught only so the stack trace gets logged
            try {
                throw new IllegalStateException();
            }
            catch (IllegalStateException e) {
                AppLog.logError(e);
            }
        }
        // An exception passed with a Valid state is dropped, so getLastException is null whenever
        // the state is Valid.
        if (exception != null && state != ValidationState.Valid) {
            this.lastException = exception;
        }
        else {
            this.lastException = null;
        }
        // Listeners fire only on a real change, so repeated Local to Local calls stay quiet;
        // moving into Valid also cancels the credentials-rejected notification.
        if (this.credentialState == state) {
            AppLog.log(CredentialsManager.tag, LogLevel.Information, "Not firing creds state listener because same state as before");
        }
        else {
            AppLog.log(CredentialsManager.tag, LogLevel.Information, "Credential state change: " + this.credentialState + " -> " + state);
            this.credentialState = state;
            if (state == ValidationState.Valid) {
                this.logSuccess();
            }
            this.stateListeners.fire(new Event<>(this, this.credentialState));
        }
    }

    public void restoreCredentials() {
        // With no enabled discovery service, or no saved user name or password, nothing happens
        // and the state is left as it was.
        if (!DiscoveryServices.hasEnabledService()) {
            return;
        }
        final String userName = Settings.getInstance().getString2("LastUserName");
        if (!StringUtils.isNullOrEmpty(userName)) {
            final String authToken = this.accountStore.getPassword(userName);
            if (!StringUtils.isNullOrEmpty(authToken)) {
                final AuthSession.AuthSessionCallback callback = new AuthSession.AuthSessionCallback() {
                    @Override
                    public void onSuccess(final AuthSession newCredentials) {
                        CredentialsManager.getInstance().setCredentials(newCredentials, true);
                        LoginManager.trackLoginAttempt(false);
                    }

                    @Override
                    public void onFailure(final AuthSession newCredentials) {
                        CredentialsManager.getInstance().setCredentials(newCredentials, false);
                        LoginManager.trackLoginAttempt(false);
                    }
                };
                // Marks a login as in progress before opening the session; each path that can end
                // the attempt (either callback or an exception) marks it finished again.
                LoginManager.trackLoginAttempt(true);
                try {
                    // A session returned at once is stored as not yet validated, so it becomes
                    // Local unless the session carries its own known state; the callback later
                    // stores the result again with validated true or false.
                    final AuthSession session = AuthSession.openSessionForAccount(userName, authToken, callback);
                    if (session != null) {
                        this.setCredentials(session, false);
                    }
                    else {
                        AppLog.log(CredentialsManager.tag, LogLevel.Warning, "Couldn't retrieve prior credentials of account " + userName);
                    }
                }
                catch (Exception e) {
                    LoginManager.trackLoginAttempt(false);
                    e.printStackTrace();
                }
            }
        }
    }

    public AuthSession getCurrentCredentials() {
        return this.currentCredentials;
    }

    /**
     * The current session's auth token as cached by the account manager, or null.
     */
    public String getSecurityToken() {
        // Reads the field once so the null check and the lookup use the same session even if
        // another thread clears it, since no lock is taken here.
        final AuthSession credentials = this.currentCredentials;
        return (credentials == null) ? null : AccountManager.get(AppContext.getContext()).peekAuthToken(credentials.getAccount(), this.config.getAuthTokenType());
    }

    public void setCredentials(final AuthSession credentials) {
        this.setCredentials(credentials, true);
    }

    public void setCredentials(final AuthSession credentials, final boolean validated) {
        AppLog.log(CredentialsManager.tag, LogLevel.Trace, "Setting current credentials to " + ((credentials == null) ? "null" : "non-null") + " with validated status " + validated);
        synchronized (this.lock) {
            // A switch to a different user name, or to null, first drops the old user: a named old
            // session gets its task queue refreshed and disconnected, and the state passes through
            // Local before the new one is set.
            if (this.currentCredentials != null && !ObjectHelper.nullSafeEquals(this.currentCredentials.getName(), (credentials == null) ? null : credentials.getName())) {
                if (this.currentCredentials.getName() != null) {
                    final Context context = AppContext.getContext();
                    new TaskQueueConnector(context).refreshAndDisconnect();
                }
                this.setState(ValidationState.Local);
            }
            this.currentCredentials = credentials;
            // Persisting the user name here is what restoreCredentials, hasLastUser and the
            // settings handler read back later.
            Settings.getInstance().setString("LastUserName", (credentials == null) ? null : credentials.getName());
            AppLog.setLogName((credentials == null) ? null : credentials.getQualifiedUserName().toString());
            // The state is chosen in this order: a null session gives Invalid; a session whose own
            // state is set and not Unknown keeps that state; otherwise the validated flag gives
            // Valid or Local. For example, a session in state Unknown set with validated false
            // becomes Local.
            this.setState((credentials == null) ? ValidationState.Invalid : ((credentials.getState() != null && credentials.getState() != ValidationState.Unknown) ? credentials.getState() : (validated ? ValidationState.Valid : ValidationState.Local)));
            // Runs after every assignment, including null, to sync and disconnect the task queue.
            new TaskQueueConnector(AppContext.getContext()).syncAndDisconnect();
        }
    }

    public void addSessionListener(final ReadyListener l) {
        this.sessionListeners.addListener(l);
    }

    public void removeSessionListener(final ReadyListener l) {
        this.sessionListeners.removeListener(l);
    }

    /**
     * Listeners go straight to LoginManager, not to this instance's notifiers.
     */
    public void registerCallback(final LoginListener listener) {
        LoginManager.addListener(listener);
    }

    public boolean supportsDirectLogin() {
        return this.config.supportsDirectLogin();
    }

    public boolean hasCredentials() {
        synchronized (this.lock) {
            return this.currentCredentials != null;
        }
    }

    public String getStoredPassword(final String userName) {
        final String rawPassword = this.accountStore.getPassword(userName);
        // Turns an empty stored password into null, so callers only have to test for null.
        return StringUtils.isNullOrEmpty(rawPassword) ? null : rawPassword;
    }

    /**
     * Blocks the calling thread; the Android AccountManager does not allow this blocking call on
     * the main thread.
     */
    public String getAuthTokenBlocking(final String userName) throws OperationCanceledException, IOException {
        String authToken = null;
        // Only the first account whose name matches exactly is asked; the result is null when none
        // matches or when the authenticator throws AuthenticatorException.
        for (final AuthAccount account : this.accountStore.listAccounts()) {
            if (account.getName().equals(userName)) {
                final AccountManager am = AccountManager.get(AppContext.getContext());
                try {
                    AppLog.log(CredentialsManager.tag, LogLevel.Trace, "Call to blockingGetAuthToken (B)");
                    authToken = am.blockingGetAuthToken(account.getAccount(), this.config.getAccountType(), true);
                    AppLog.log(CredentialsManager.tag, LogLevel.Trace, "Completed call to blockingGetAuthToken (B)");
                }
                catch (AuthenticatorException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return authToken;
    }

    /**
     * Removes the saved account and its saved user name as well as the session, and shows no
     * notification, unlike a token expiry.
     */
    public void invalidate() {
        this.clearCredentials(true, false, false);
    }

    public void addStateListener(final FormsListener listener) {
        this.stateListeners.addListener(listener);
    }

    public void removeStateListener(final FormsListener listener) {
        this.stateListeners.removeListener(listener);
    }

    public void onTokenExpired(final boolean retryable) {
        AppLog.log(LogLevel.Trace, "Token has expired: retryable? " + retryable);
        // Re-authentication blocks on network work and the lock, so it runs on its own thread and
        // not on the caller's.
        new Thread() {
            @Override
            public void run() {
                boolean reinstated = false;
                if (retryable) {
                    AppLog.log(LogLevel.Trace, "Attempting to re-auth");
                    reinstated = CredentialsManager.this.reauthenticate(AppContext.getContext());
                    AppLog.log(LogLevel.Trace, "Re-auth completed with result of " + reinstated);
                }
                // If re-authentication is not allowed or does not succeed, the session is dropped
                // but the account kept, and the rejected-details notification may be shown.
                if (!reinstated) {
                    CredentialsManager.this.clearCredentials(false, retryable, true);
                }
            }
        }.start();
    }

    /**
     * Flags: removeAccount also deletes the stored account and the saved user name; confirmDetails
     * shows the rejected notification when auth details are configured.
     */
    private void clearCredentials(final boolean removeAccount, final boolean retryable, final boolean confirmDetails) {
        this.retryable = retryable;
        synchronized (this.lock) {
            if (this.currentCredentials != null) {
                AppLog.log(LogLevel.Trace, "Invalidating creds");
                // Invalidates the cached token so that later AccountManager lookups do not hand
                // back the same expired token.
                AccountManager.get(AppContext.getContext()).invalidateAuthToken(this.getConfig().getAuthTokenType(), this.currentCredentials.getAuthToken());
                if (removeAccount) {
                    final String lastUsername = this.getLastUserName();
                    if (lastUsername != null) {
                        final Account acc = this.accountStore.findAccount(lastUsername);
                        if (acc != null) {
                            // Account removal is asynchronous, and its result is ignored by the
                            // empty callback.
                            this.accountStore.removeAccount(new AuthAccount(acc), new AccountManagerCallback<Boolean>() {
                                @Override
                                public void run(final AccountManagerFuture<Boolean> future) {
                                }
                            });
                        }
                    }
                    Settings.getInstance().setString("LastUserName", null);
                }
                AppLog.setLogName((String) null);
                this.currentCredentials = null;
            }
            // Runs even when there was no session, so a clear always leaves the state Local and
            // reports the pending request as finished.
            this.setState(ValidationState.Local);
            RemoteConnectionState.getInstance().onRequestFinished();
            if (confirmDetails && this.getConfig().getAuthDetails() != null) {
                this.showCredentialsRejectedNotification();
            }
        }
    }

    /**
     * Holds the lock for the whole synchronous AuthTask, so other threads calling setCredentials
     * or hasCredentials wait until it ends. Returns false when there is no session or no stored
     * password.
     */
    public boolean reauthenticate(final Context ctx) {
        synchronized (this.lock) {
            if (this.currentCredentials == null) {
                return false;
            }
            final String oldPass = this.accountStore.getPassword(this.currentCredentials.getName());
            if (oldPass == null) {
                return false;
            }
            final Holder h = new Holder();
            final String username = this.currentCredentials.getName();
            // The task runs synchronously, so the holder is filled in before returning
            final AuthTask authTask = new AuthTask(ctx, username, oldPass) {
                @Override
                protected void onResult(final AuthResult result) {
                    // Success means the result exists, succeeded, and has no service fault; a
                    // successful result that carries a fault still returns false.
                    h.value = (result != null && result.isSuccessful() && result.getServiceFault() == null);
                    if (result != null && result.isSuccessful()) {
                        LoginManager.trackLoginAttempt(true);
                        try {
                            // The session callbacks store the new session through setCredentials;
                            // the lock is re-entrant, so this works on this thread as well.
                            AuthSession.openSession(result, new AuthSession.AuthSessionCallback() {
                                @Override
                                public void onSuccess(final AuthSession session) {
                                    CredentialsManager.this.setCredentials(session, true);
                                    LoginManager.trackLoginAttempt(false);
                                }

                                @Override
                                public void onFailure(final AuthSession session) {
                                    CredentialsManager.this.setCredentials(session, false);
                                    LoginManager.trackLoginAttempt(false);
                                }
                            });
                        }
                        catch (AuthenticationOperationException e) {
                            LoginManager.trackLoginAttempt(false);
                            // A failure while opening the session is fed back through onResult as
                            // a failed result, which overwrites h.value and goes to the failure
                            // branch.
                            this.onResult(new AuthResult(e));
                        }
                    }
                    else if (result != null) {
                        // A non-retryable failure clears the stored password for this user, so
                        // restoreCredentials, which skips an empty or null password, cannot sign
                        // in again with it, and the user is told the details were rejected.
                        if (result.isNonRetryableFailure()) {
                            CredentialsManager.getInstance().updateAccount(username);
                            CredentialsManager.getInstance().showCredentialsRejectedNotification();
                        }
                        if (result.isRetryableFault()) {
                            // A retryable fault is passed on as a client management failure,
                            // without touching the stored account.
                            RemoteConnectionState.getInstance().setClientManagementFailure(result.getServiceFault());
                        }
                    }
                }
            };
            authTask.run();
            return h.value;
        }
    }

    public boolean isBusy() {
        return LoginManager.isLoginInProgress();
    }

    @Override
    public void onSettingChanged(final SettingChangedEvent event) {
        new Thread() {
            @Override
            public void run() {
                CredentialsManager.this.handleSettingChange(event);
            }
        }.start();
    }

    private void handleSettingChange(final SettingChangedEvent event) {
        final String key = event.getKey();
        // A new user name brings a restore only when nobody is signed in now; a name with no saved
        // account, or no enabled service, sets Missing.
        if (key.equals("LastUserName")) {
            if (DiscoveryServices.hasEnabledService() && this.hasLastUser()) {
                synchronized (this.lock) {
                    if (this.currentCredentials == null) {
                        this.restoreCredentials();
                    }
                }
            }
            else {
                this.setState(ValidationState.Missing);
            }
        }
        else if (key.equals("LastDiscoveryService")) {
            // Changing discovery service always drops the current session so it can be opened
            // against the new service; restoreCredentials runs after the lock is released.
            if (DiscoveryServices.hasEnabledService() && this.hasLastUser()) {
                synchronized (this.lock) {
                    if (this.currentCredentials != null) {
                        this.clearCredentials(false, false, false);
                    }
                    this.setState(ValidationState.Local);
                    // Already null after clearCredentials; this also covers the path where no
                    // session existed.
                    this.currentCredentials = null;
                }
                this.restoreCredentials();
            }
            else {
                this.setState(ValidationState.Missing);
            }
        }
    }

    public AuthenticationOperationException getLastException() {
        return this.lastException;
    }

    public void showCredentialsRejectedNotification() {
        final AuthDetails details = this.getConfig().getAuthDetails();
        if (details != null) {
            final AppNotification an = details.getRejectedNotification();
            if (an != null) {
                // Shares its id with logSuccess, which cancels it, so at most one rejected notice
                // shows and going Valid removes it.
                NotificationHelper.show(100050, an);
            }
        }
    }

    public void logSuccess() {
        NotificationHelper.cancel(100050);
    }

    public void logFailure() {
        final AuthDetails details = this.getConfig().getAuthDetails();
        if (details != null) {
            final AppNotification an = details.getLoginFailedNotification();
            if (an != null) {
                // Uses its own id, separate from the rejected notice, so going Valid does not
                // cancel it.
                NotificationHelper.show(100051, an);
            }
        }
    }

    /**
     * Same check as hasLastUser.
     */
    public boolean isAccountSaved() {
        final String lastUsername = Settings.getInstance().getString2("LastUserName");
        return !StringUtils.isNullOrEmpty(lastUsername) && this.accountStore.findAccount(lastUsername) != null;
    }

    public String getLastUserName() {
        return Settings.getInstance().getString2("LastUserName");
    }

    /**
     * Throws when no account with this name is stored; otherwise only the password is cleared, and
     * the account stays.
     */
    public void updateAccount(final String userName) {
        final Account acc = this.accountStore.findAccount(userName);
        if (acc == null) {
            throw new IllegalStateException("No user to update");
        }
        this.accountStore.clearPassword(acc);
    }
}
