/*
 * Bootstraps the app and serves as the shared hub for startup state, user properties and
 * auto-logout. onCreate configures credentials, the form repository, the script evaluators and the
 * discovery URL on the main thread. It then hands the slower work to a background thread, which
 * sets the static initialised flag and completes initialisationGate when it finishes. Until then,
 * callers queue work through runWhenReady or runAfterInitialised. User properties from the auth
 * layer are stored as indexed name/value keys in the "userdetails" preferences and read back to
 * resolve script strings. Auto-logout is driven by the "LastLackOfActivities" timestamp that
 * promptPasswordIfExpired and resetInactivityTimer maintain.
 */
package com.renvaro.selfservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvaro.common.Event;
import com.renvaro.common.QuarantineFileFilter;
import com.renvaro.common.ServiceBinderConnection;
import com.renvaro.common.ServiceBinderConnection.ConnectionListener;
import com.renvaro.common.ServiceBinderConnection.ConnectionStatus;
import com.renvaro.common.CompressedTextCodec;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.FormRepository;
import com.renvaro.business.FormsListener;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.NotificationManager2;
import com.renvaro.business.NotificationService;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserProperties;
import com.renvaro.business.UserPropertiesListener;
import com.renvaro.business.ValidationState;
import com.renvaro.business.auth.AuthConfig;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.referenceupdate.ReferenceUpdateBinder;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.forms.evaluator.ExpressionEvaluator;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.javascript.ScriptHost;
import com.renvaro.forms.javascript.ScriptOptions;
import com.renvaro.forms.javascript.ScriptSource;
import com.renvaro.forms.javascript.StringResolver;
import com.renvaro.forms.javascript.WebViewFormulaEvaluator;
import com.renvaro.forms.taskxml.XmlTaskSerializer;
import com.renvaro.selfservice.resources.AssetDeployer;
import com.renvaro.selfservice.resources.RefDataUpdater;
import com.renvaro.selfservice.resources.ResourceUpdateFilter;
import com.renvaro.selfservice.tasks.WorkingTaskFactory;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.SslTrustInitialisationException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SslTrustSetup;
import com.renvaro.services.discovery.DiscoveryService;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.logging.LoggingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Application extends AppContext implements ConnectionListener, UserPropertiesListener, FormsListener, Thread.UncaughtExceptionHandler {

    /**
     * Assigned in bindInternalServices; onStateChanged compares event sources against it by
     * reference to recognise events from this binding.
     */
    private static ServiceBinderConnection<ReferenceUpdateBinder> referenceUpdateConnection;
    /**
     * Null until the RefDataUpdateInitiator thread assigns it, so getReferenceUpdateService
     * returns null before the binding has been handled.
     */
    private static ReferenceUpdateService referenceUpdateService;
    /**
     * Captured at the start of the background initialisation thread; getAppContext and
     * getDataDirectory return null until then.
     */
    private static Context appContext;
    /**
     * Set true only after the bound service has been stored and registered. The background startup
     * thread and onCredentialStateChanged poll it every 200 ms before using
     * referenceUpdateService.
     */
    private static boolean referenceDataUpdated = false;

    /**
     * Guards progressDialog, which is touched both from the UI thread and from the readiness
     * callback.
     */
    private static final Object loadingLock = new Object();

    /**
     * Shared by every caller: the background thread pushes status messages to it and finally calls
     * complete(), and runWhenReady queues callbacks on it.
     */
    private static final ProgressListener initialisationGate = new ProgressListener();
	/**
	 * Captured just before this object installs itself as the default handler, so
	 * uncaughtException can pass the throwable on afterwards.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Stays null until the background thread has created the task directories; it also stays null
     * if creating them fails.
     */
    private TaskManager taskManager;
    private WebViewFormulaEvaluator javascriptContext;
    private net.sourceforge.jeval.Evaluator expressionEvaluator;

    @Override
	public void onCreate() {
		super.onCreate();

        AppLog.log("Application", LogLevel.StartUp, "*** Contoso Portal for Android has started, package name " + getPackageName() + " ***");
        // A failed version lookup is logged as unknown rather than stopping startup.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppLog.log("Application", LogLevel.StartUp, "*** App version: " + version + "***");
        }
        catch (PackageManager.NameNotFoundException ex) {
            AppLog.log("Application", LogLevel.StartUp, "*** App version: unknown? ***");
        }

        // Login goes through LoginActivity with direct login allowed, and the account type comes
        // from resources. No account-details screen is supplied (null).
        CredentialsManager.init(new AuthConfig() {
            @Override
            public Class<?> getLoginActivityClass() {
                return LoginActivity.class;
            }

            @Override
            public String getAccountType() {
                return getResources().getString(R.string.account_type);
            }

            @Override
            public boolean supportsDirectLogin() {
                return true;
            }

            @Override
            public Class<?> getAccountDetailsActivityClass() {
                return null;
            }
        });

        FormRepository.initialize(new FormFileLoader());
        FormRepository.getInstance().setFormExtension(".form");
        FormRepository.getInstance().addFormName(getString(R.string.registration_form));
        FormRepository.getInstance().addFormName(getString(R.string.forgot_password_form));
        FormRepository.getInstance().refresh();

        // The resolver and script source read the stored user properties and last user name, so
        // script values follow whoever is logged in. Both evaluators are created here but are only
        // installed into FormulaRunner and ExpressionEvaluator on the background thread.
        ScriptHost scriptHost = new ScriptHost(this, getResolver(), getScriptSource(), getScriptOptions());
        javascriptContext = new WebViewFormulaEvaluator(scriptHost);
        expressionEvaluator = new net.sourceforge.jeval.Evaluator();

        // The serializer and factory must be set before the background thread constructs the
        // TaskManager.
        initialiseServices();

        AuthSession.addListener(this);

        // The discovery URL is registered under "Environment"; an invalid configuration is only
        // printed, and startup continues.
        String serviceUrl = getString(R.string.discovery_service_url);
        try {
            DiscoveryServices.useServiceUrl("Environment", serviceUrl);
        }
        catch (InvalidServiceConfigurationFileException listEx) {
            listEx.printStackTrace();
        }

        AppLog.log("Application", LogLevel.Trace, "Turning on ignore no credentials on start");
        // Startup runs with missing credentials ignored by the remote connection state.
        RemoteConnectionState.getInstance().setIgnoreCredentials(true);
        Settings.getInstance().setPolicy(new AutoLogOutSettingsProvider(this));

        CredentialsManager.getInstance().addStateListener(this);

        // The repository is initialised again with a new loader, this time registering the forms
        // by literal names, and refreshed.
        FormRepository.initialize(new FormFileLoader());
        FormRepository.getInstance().setFormExtension(".form");
        FormRepository.getInstance().addFormName("Registration");
        FormRepository.getInstance().addFormName("Forgot Password");
        FormRepository.getInstance().refresh();

        AuthSession.addListener(this);

        // onCreate returns without waiting; everything after this point happens on another thread,
        // and readiness is signalled through initialisationGate.
        startBackgroundInitialisation();
	}

    @SuppressLint("InlinedApi")
    private void bindInternalServices() {
        AppLog.log("Application", LogLevel.Trace, "Binding to internal services.");

        int contextFlag = Context.BIND_AUTO_CREATE;
        // BIND_ABOVE_CLIENT exists only from API 14, so it is added only on those versions.
        if (Build.VERSION.SDK_INT >= 14) {
            contextFlag |= Context.BIND_ABOVE_CLIENT;
        }

        referenceUpdateConnection = new ServiceBinderConnection<ReferenceUpdateBinder>(this);

        Intent updateIntent = new Intent(this, ReferenceUpdateService.class);
        bindService(updateIntent, referenceUpdateConnection, contextFlag);
    }

    @Override
	public void onStateChanged(Event<ConnectionStatus> event) {
		Object source = event.getSource();
		ConnectionStatus status = event.getValue();
		if (source == referenceUpdateConnection) {
            Thread thread = new Thread("RefDataUpdateInitiator") {
                public void run() {

                    AppLog.log("Application", LogLevel.Trace, "Launching ref data update request on thread " + (Thread.currentThread().getId()));

                    ReferenceUpdateBinder binder = referenceUpdateConnection.getBinder();
                    referenceUpdateService = binder.getService();

                    // The repository is registered and the filter added before the flag is raised,
                    // so anyone who sees referenceDataUpdated true also finds the service fully
                    // set up.
                    FormRepository.getInstance().registerWith(referenceUpdateService);
                    referenceUpdateService.addRule(new ResourceUpdateFilter());

                    referenceDataUpdated = true;
                }
            };
            thread.start();
		}
	}

    private void startBackgroundInitialisation() {

        Thread backgroundThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Set first so getDataDirectory and getAppContext work for everything that follows
                // on this thread.
                appContext = getApplicationContext();

                try {
                    AppLog.log(LogLevel.Information, "*** Initialising Trust Manager ***");
                    // An SSL setup failure is logged and is not fatal; startup continues and
                    // relies on the device's installed CA certificates.
                    SslTrustSetup.initialise(getApplicationContext());
                } catch (SslTrustInitialisationException ex) {
                    AppLog.log(LogLevel.Error, ex, "*** Unable to initialise the SSL trust manager - communications will rely on CA certificates installed on the device only ***");
                }

                String resString = getResources().getString(R.string.login_logging_in);
                initialisationGate.setMessage(resString);

                // Stored credentials are restored before the services are bound and the task data
                // is loaded.
                CredentialsManager.getInstance().restoreCredentials();

                TaskEventManager.Instance.setQuarantineNotificationText(getString(R.string.task_quarantined));
                bindInternalServices();
                FormulaRunner.initialise(javascriptContext);
                ExpressionEvaluator.setEvaluator(expressionEvaluator);
                TaskEventManager.Instance.setQuarantineNotificationText(getString(R.string.task_quarantined));

                // Quarantined events are flushed only when some exist.
                if (TaskEventManager.Instance.getQuarantinedEventCount() > 0) {
                    TaskEventManager.Instance.flush();
                }

                AppLog.log(LogLevel.Information, "*** completeInitialisationInBackground: log 100 ***");

                // The deployer reports its progress through the same gate, so waiting screens
                // receive its messages.
                AssetDeployer deployer = new AssetDeployer(Application.this, initialisationGate);
                deployer.deploy();

                // If creating a directory fails, the remaining steps in this block are skipped and
                // taskManager stays null, but initialisation still carries on.
                try {
                    TaskManager.createDirectories();
                    taskManager = new TaskManager();

                    ResourceFileManager.createDirectories();
                    ResourceFileManager.refreshIndex();

                    TaskEventManager.Instance.ensureMessagesDirectory();

                    TaskEventManager.Instance.loadEvents2();
                } catch (CouldNotCreateDirectoryStructureException ex) {
                    AppLog.log(LogLevel.Error, ex, "*** Unable to create TaskManager directories ***");
                }

                AppLog.log(LogLevel.Information, "*** completeInitialisationInBackground: log 200 ***");

                // listFiles returns null when the resources directory is missing or unreadable, so
                // an empty array stands in to keep the loop safe.
                File[] files = ResourceFileManager.getResourcesDirectory().listFiles(new QuarantineFileFilter("*.java"));
                for (File file : files != null ? files : new File[0]) {
                    file.delete();
                }

                // The repository is refreshed after deployment so that newly deployed form files
                // are picked up.
                loadFormFiles();

                // Only installed at this point; a crash earlier in startup goes straight to the
                // platform handler.
                defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(Application.this);

                // Wait until the reference update service has been bound
                boolean messageShown = false;
                // Blocks this thread until the RefDataUpdateInitiator thread sets the flag,
                // showing the "starting service" message once. An interrupt is printed and the
                // loop simply keeps waiting.
                while (!referenceDataUpdated) {
                    if (!messageShown) {
                        String message = getResources().getString(R.string.starting_service);
                        initialisationGate.setMessage(message);
                        messageShown = true;
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Notification setup and the register calls run only once the reference-update
                // service is available.
                NotificationManager2.init(Application.this);

                RefDataUpdater.register();
                UserPropertiesHandler.register();
                RequestLogger.register();
                MessageSync.register();
                NotificationManager2.getInstance().start2();
                startService(new Intent(Application.this, NotificationService.class));

                // The flag is set before complete(), so a runWhenReady call made after callbacks
                // fire runs immediately instead of queueing on a finished gate.
                initialised = true;
                initialisationGate.complete();
            }
        });

        backgroundThread.start();
    }

    /**
     * Loads the form definitions deployed to the resources directory into the form repository.
     */
    private void loadFormFiles() {
        FormRepository.getInstance().refresh();
    }

    /**
	 * Get the app data directory.
	 *
	 * @return The directory used to store app data. Null if context is not
	 * available.
	 */
    private static File dataDir;

    /**
     * Resolved lazily on first call and cached. Returns null while appContext is unset, and the
     * null is not cached, so a later call retries.
     */
    public static File getDataDirectory() {
        if (dataDir == null && appContext != null) {
            dataDir = resolveDataDir(appContext);
        }
        return dataDir;
    }

    /**
     * Prefers the package's declared data directory. If the package lookup fails, it falls back to
     * the parent of getFilesDir().
     */
    private static File resolveDataDir(Context context) {
        File dataDirFile;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            dataDirFile = new File(packageInfo.applicationInfo.dataDir);
        }
        catch (PackageManager.NameNotFoundException e) {
            dataDirFile = context.getFilesDir().getParentFile();
        }
        return dataDirFile;
    }

    /**
     * Whenever a user name is saved, the task manager cache is cleared, but only if the task
     * manager exists.
     */
    public void saveLastUserName(String lastUserName) {
        Settings.getInstance().setString("LastUserName", lastUserName);
        if (getTaskManager() != null) {
            getTaskManager().clearCache();
        }
    }

    /**
     * On the main thread it restarts itself on a new thread and returns before logout completes.
     * On any other thread, credentials are invalidated and properties cleared synchronously.
     */
    public void logout() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread() {
                public void run() {
                    logout();
                }
            }.start();
        }
        else {
            CredentialsManager.getInstance().invalidate();
            clearProperties();
        }
    }

    public String getLastUserName() {
        return Settings.getInstance().getString2("LastUserName");
    }

    /**
     * Returns null when no last user name is stored; otherwise it asks the credentials manager for
     * that user's stored password.
     */
    public String getLastUserPassword() {
        return getLastUserName() == null? null : CredentialsManager.getInstance().getStoredPassword(getLastUserName());
    }

    /**
     * Guards the "userdetails" preferences. Java monitors are reentrant, so nested calls such as
     * getProperty calling loadProperties, or onUserPropertiesLoaded calling clear and save, do not
     * deadlock.
     */
    private final Object propertiesLock = new Object();

    /**
     * Writes the count, then each pair under indexed keys. For example, names [name, email] give
     * propertiesCount=2, property0Name=name, property0Value=…, property1Name=email. Slots beyond
     * the new count are left alone, but loadProperties never reads past the count.
     */
    public void saveProperties(UserProperties properties) {
        synchronized (propertiesLock) {
            SharedPreferences sharedPrefs = getSharedPreferences("userdetails",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            List<String> names = properties.getPropertyNames();
            editor.putInt("propertiesCount", names.size());

            int i = 0;
            for (String property : names) {
                editor.putString("property" + i + "Name", property);
                editor.putString("property" + i + "Value",
                        properties.getProperty(property));
                i++;
            }

            editor.commit();
        }
    }

    /**
     * Blanks each indexed slot up to the stored count and resets the count to 0. The keys
     * themselves are not removed.
     */
    public void clearProperties()
    {
        synchronized (propertiesLock) {
            SharedPreferences sharedPrefs = getSharedPreferences("userdetails",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            int propertyCount = sharedPrefs.getInt("propertiesCount", 0);
            editor.putInt("propertiesCount", 0);

            for (int i = 0; i < propertyCount; i++) {
                editor.putString("property" + i + "Name", "");
                editor.putString("property" + i + "Value", "");
            }

            editor.commit();
        }
    }

    /**
     * Builds a new list on every call, reading exactly propertiesCount slots; a missing key reads
     * as an empty string.
     */
    public List<NameValuePair> loadProperties() {
        synchronized (propertiesLock) {
            SharedPreferences sharedPrefs = getSharedPreferences("userdetails",
                    Context.MODE_PRIVATE);
            List<NameValuePair> properties = new ArrayList<NameValuePair>();

            int propertyCount = sharedPrefs.getInt("propertiesCount", 0);

            Log.i("Application", "Properties fetched: there are "
                    + propertyCount);

            for (int i = 0; i < propertyCount; i++) {
                NameValuePair detail = new NameValuePair();
                detail.setName(sharedPrefs.getString("property" + i + "Name", ""));
                detail.setValue(sharedPrefs.getString("property" + i + "Value", ""));

                properties.add(detail);
            }

            return properties;
        }
    }

    /**
     * Reloads from preferences on each call and returns the first name that matches exactly.
     * Returns null when there is no match.
     */
    public String getProperty(String propertyName) {
        synchronized (propertiesLock) {
            for (NameValuePair property : loadProperties()) {
                if(property.getName() != null && property.getName().equals(propertyName))
                    return property.getValue();
            }

            return null;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // If getMessage() returns null, string concatenation makes the text start with "null".
        // Each stack frame is appended as " at frame".
        String errorMessage = throwable.getMessage();
        StackTraceElement[] stackTrace = throwable.getStackTrace();

        for (StackTraceElement log : stackTrace) {
            errorMessage += " at " + log.toString();
        }

        AppLog.log(LogLevel.Error, throwable, getString(R.string.unhandled_exception) + "  " + errorMessage);

        // Logs are archived and an upload is started before the previous handler receives the
        // throwable.
        sendLogFile();

        defaultExceptionHandler.uncaughtException(thread, throwable);

    }

    /**
     * Archiving runs on the calling thread; the upload runs on a new single-thread executor.
     */
    public void sendLogFile() {
        AppLog.archiveLogsSafely();

        ExecutorService threadpool = Executors.newSingleThreadExecutor();
        threadpool.execute(new Runnable() {
            @Override
            public void run() {

                ByteArrayOutputStream bos = null;
                try {
                    // The Logging service address is looked up through the discovery service on
                    // each send. The last archived log is then compressed and uploaded.
                    DiscoveryService discoverService = new DiscoveryService(new URL(getString(R.string.discovery_service_url)), false);
                    URL loggingServiceUrl = new URL(discoverService.getServiceAddress("Logging"));
                    LoggingService loggerService = new LoggingService(loggingServiceUrl, false);
                    bos = CompressedTextCodec.compressFile(AppLog.getLastArchivedFile());
                    loggerService.addMobileLogData("ContosoPortal", "ContosoPortal", bos.toByteArray());
                } catch (Throwable ioEx) {
                    AppLog.log(LogLevel.Error, ioEx);
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException ioEx2) {
                        }
                    }
                }
            }});
    }

    public static Context getAppContext() {
        return appContext;
    }

    public WebViewFormulaEvaluator getJavascriptContext() {
        return javascriptContext;
    }

    public TaskManager getTaskManager() { return taskManager; }

    /**
     * Does a discovery lookup on the calling thread each time it is called. It throws
     * MalformedURLException if either the configured URL or the returned Identity address is
     * malformed.
     */
    public IdentityService createIdentityService(String username, String authToken) throws MalformedURLException, ServiceFaultException {

        DiscoveryService discoverService = new DiscoveryService(new URL(getString(R.string.discovery_service_url)), false);
        URL identityServiceUrl = new URL(discoverService.getServiceAddress("Identity"));

        return new IdentityService(identityServiceUrl, false, username, authToken);
    }

    private static boolean initialised = false;

    /**
     * Runs the callback at once on the caller's thread when already initialised; otherwise the
     * gate invokes it later.
     */
    public static void runWhenReady(InitialisationCallback callback) {
        if (initialised) {
            callback.onReady();
        }
        else {
            initialisationGate.addCallback(callback);
        }
    }

    public static void removeReadyCallback(InitialisationCallback callback) {
        initialisationGate.removeCallback(callback);
    }

    /**
     * Scripts see the last saved user name as the name and the stored "name" property as the
     * display name.
     */
    private ScriptSource getScriptSource() {
        return new ScriptSource() {
            @Override
            public String getName() {
                return getLastUserName();
            }

            @Override
            public String getUserDisplayName() {
                return getProperty("name");
            }
        };
    }

    /**
     * Script string keys are resolved against the stored user properties; an unknown key resolves
     * to null.
     */
    private StringResolver getResolver() {
        return new StringResolver() {
            @Override
            public String resolve(String key) {
                return getProperty(key);
            }
        };
    }

    private ScriptOptions getScriptOptions() {
        return new ScriptOptions() {
            @Override
            public String getAppName() {
                return getString(R.string.app_name);
            }

            @Override
            public String getVersionName() {
                String version;
                try
                {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo info = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);

                    version = info.versionName;
                }
                catch (PackageManager.NameNotFoundException ex) {
                    AppLog.log(LogLevel.Warning, ex, "Unable to retrieve application version.");
                    version = "";
                }
                return version;
            }

            @Override
            public String getDeviceModel() {
                return android.os.Build.MODEL;
            }

            @Override
            public String getPlatform() {
                return "Android";
            }

            @Override
            public String getOsVersion() {
                return Build.VERSION.RELEASE;
            }

            @Override
            public String getPackageName() {
                return Application.this.getApplicationContext().getPackageName();
            }

            @Override
            public String getServiceName() {
                return ServiceLocator.Instance.getServiceName();
            }

            // Feature names are matched case-insensitively. Only Phone, Navigation and Camera are
            // recognised; any other name returns 0. Phone counts as supported when the phone type
            // is not PHONE_TYPE_NONE.
            @Override
            public int getFeature(String featureName) {
                boolean isSupported = false;

                if (featureName.equalsIgnoreCase("Phone")) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    isSupported = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                } else if (featureName.equalsIgnoreCase("Navigation")) {
                    isSupported = Application.this.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_LOCATION);
                } else if (featureName.equalsIgnoreCase("Camera")) {
                    isSupported = Application.this.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_CAMERA);
                }

                return isSupported ? 1 : 0;
            }
        };
    }

    public static ReferenceUpdateService getReferenceUpdateService() {
        return referenceUpdateService;
    }

    /**
     * Clearing and saving happen under one lock, so readers never see a mix of old and new
     * properties. A null argument leaves the store empty. Listeners are notified after the lock is
     * released.
     */
    @Override
    public void onUserPropertiesLoaded(UserProperties properties) {
        synchronized (propertiesLock) {
            Log.i("Application", "Properties received from auth piece");

            clearProperties();
            if (properties != null) {
                saveProperties(properties);
            }
        }
        for(PropertiesListener listener : propertyListeners)
        {
            listener.onPropertiesChanged();
        }
    }

    /**
     * Held in a HashSet, so adding the same listener twice registers it once.
     */
    private Set<PropertiesListener> propertyListeners = new HashSet<PropertiesListener>();

    public void addListener(PropertiesListener listener)
    {
        this.propertyListeners.add(listener);
    }

    public void removeListener(PropertiesListener listener)
    {
        this.propertyListeners.remove(listener);
    }

    @Override
    public void onCredentialStateChanged(ValidationState state) {
        AuthSession authSession = CredentialsManager.getInstance().getCurrentCredentials();
        UserProperties props = authSession == null ? null : authSession.getProperties();
        onUserPropertiesLoaded(props);

        // On a valid login, the calling thread blocks until the reference-update service is bound,
        // then starts an update and applies provisioned settings.
        if (authSession != null && state == ValidationState.Valid){
            //User has successfully logged in
            saveLastUserName(authSession.getName());

            while (!referenceDataUpdated) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //Kicks off a reference data update
            referenceUpdateService.startUpdate();
            Settings.getInstance().applyProvisionedSettings();
        }
    }

    public boolean isInitialised() {
        return initialised;
    }

    /**
     * Only one dialog is tracked; a second waiting call dismisses the previous dialog before
     * showing its own.
     */
    ProgressDialog progressDialog = null;
    /**
     * Posts to the UI thread. If ready, the action runs at once. Otherwise a readiness callback is
     * registered and a non-cancelable loading dialog is shown; when ready, onReady dismisses the
     * dialog and posts the action back to the UI thread.
     */
    public void runAfterInitialised(final Activity activity, final Runnable action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initialised) {
                    action.run();
                }
                else {
                    synchronized (loadingLock) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    runWhenReady(new InitialisationCallback() {
                        @Override
                        public void onMessage(String message) {
                        }

                        @Override
                        public void onReady() {
                            synchronized (loadingLock) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    action.run();
                                }
                            });
                        }
                    });

                    synchronized (loadingLock) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setCancelable(false);

                        String message = getString(R.string.app_loading);
                        progressDialog.setMessage(message);

                        progressDialog.show();
                    }
                }
            }
        });
    }

    @Override
	public Class<?> getMainActivityClass() {
		return MainActivity.Launcher.class;
	}

	@Override
	public String getImagesFolderName() {
		return "images";
	}

	@Override
	public int getIconResource() {
		return R.drawable.ic_launcher_noalpha;
	}

	private void initialiseServices() {
        // Both handlers are static on TaskManager and must be set before the background thread
        // creates an instance.
        TaskManager.setHandler(new XmlTaskSerializer());
        TaskManager.setFactory(new WorkingTaskFactory());
	}

    /**
     * "LastLackOfActivities" holds -1 when unset, -2 to force a prompt, or otherwise the time in
     * milliseconds of the last reset. The check is skipped, and the timer reset, when no account
     * is saved or auto-logout is disabled. Returns true only when a login prompt was launched.
     */
    public boolean promptPasswordIfExpired(Activity activity) {
        boolean promptingForPassword = false;
        AppLog.log(LogLevel.Trace, "Considering if password prompt required");
        long now = java.lang.System.currentTimeMillis();
        boolean applyCheck = true;

        if (!CredentialsManager.getInstance().isAccountSaved())
        {
            AppLog.log(LogLevel.Trace, "Considering password expiry: aborting because no user");
            applyCheck = false;
        }

        String itemKey = getResources().getString(R.string.pref_key_security_autoLogoutEnabled);
        if (!Settings.getInstance().getBoolean2(itemKey, false)) {
            AppLog.log(LogLevel.Trace, "Considering password expiry: aborting because feature disabled");
            applyCheck = false;
        }

        if (!applyCheck) {
            AppLog.log(LogLevel.Trace, "Password expiry time reset bc check aborted");
            resetInactivityTimer(false);
        }
        else {
            long lastSessionStart = Settings.getInstance().getLong2("LastLackOfActivities", -1L);
            itemKey = getResources().getString(R.string.pref_key_security_autoLogoutPeriod);
            int threshold = Settings.getInstance().getInt2(itemKey, -1);
            boolean promptRequired = false;

            // An unset timestamp (-1) never prompts and falls through to a reset. With a timestamp
            // but no threshold (-1), it returns false without resetting.
            if (lastSessionStart != -1L) {
                if (threshold == -1) {
                    AppLog.log(LogLevel.Trace, "Considering password expiry: aborting because no inactivity time in prefs");
                    return promptingForPassword; //early return!
                }

                if (lastSessionStart == -2L) {
                    promptRequired = true;
                }
                else {
                    // The threshold is in minutes. For example, 15 gives 900000 ms; a reset 20
                    // minutes ago gives a difference of 1200000, which exceeds it and prompts. The
                    // product is computed in int, so thresholds above 35791 minutes overflow
                    // before it is widened to long.
                    long dif = now - lastSessionStart;
                    long thrMili = threshold * 1000 * 60;

                    AppLog.log(LogLevel.Trace, "Considering password expiry: currently " + dif + " vs the required " + thrMili);

                    if (dif > thrMili) {
                        promptRequired = true;
                    }
                }
            }

            if (promptRequired) {
                //we need to pop up the dialog and log the user out
                logout();
                Intent intent = new Intent(this, LoginActivity.class);
                if (activity != null) {
                    AppLog.log(LogLevel.Trace, "Asked for password prompt from activity");
                    activity.startActivity(intent);
                }
                else {
                    AppLog.log(LogLevel.Trace, "Asked for password prompt from app");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                promptingForPassword = true;
            }
            else {
                //we want to stop being prompted for a password
                AppLog.log(LogLevel.Trace, "Password expiry time reset bc check said not required");
                resetInactivityTimer(false);
            }
        }
        return promptingForPassword;
    }

    /**
     * Writes the current time unless the stored value is -2 and lock is false. A stored -2
     * therefore survives ordinary resets and still forces the next prompt, while lock=true
     * overwrites it.
     */
    public void resetInactivityTimer(boolean lock) {
        long lastInactive = Settings.getInstance().getLong2("LastLackOfActivities", -1L);

        long now = java.lang.System.currentTimeMillis();

        boolean lockException = true;
        if (!lock && (lastInactive == -2L)) {
            lockException = false;
        }

        if (lockException) {
            AppLog.log(LogLevel.Trace, "Reset password inactivity timeout");
            Settings.getInstance().setLong("LastLackOfActivities", now);
        }
    }
}
