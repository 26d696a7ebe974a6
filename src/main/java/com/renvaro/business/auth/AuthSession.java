package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.util.Base64;

import com.renvaro.android.app.AppContext;
import com.renvaro.common.Event;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtils;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.AuthResult;
import com.renvaro.business.Permissions;
import com.renvaro.business.PermissionListDispatcher;
import com.renvaro.business.UserPropertiesDispatcher;
import com.renvaro.business.UserPropertiesListener;
import com.renvaro.business.UserProperties;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.LocationTrackerService;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.identity.Permission;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an experience object that wraps the Android Authenticator Manager to provide information
 * about an authenticated user in the system.
 */
public class AuthSession {

    private static final String TAG = AuthSession.class.getSimpleName();

    /**
     * These are static and shared by every session, so a listener registered through addListener
     * hears property changes from all sessions.
     */
    private static PermissionListDispatcher permissionEvents = new PermissionListDispatcher();
    private static UserPropertiesDispatcher propertyEvents = new UserPropertiesDispatcher();

    // qualified user name and display name
    private String displayName;
    private QualifiedUserName qualifiedUserName;

    // encrypted and unencrypted encryption key
    private byte[] encryptedKey;
    /**
     * Null until a key is fetched or decrypted; both cipher getters throw while it is null.
     */
    private byte[] encryptionKey;

    // key derived from user password
    private byte[] passwordKey;
    /**
     * Unknown until a refresh finishes. Valid means server data was fetched and saved, Local means
     * only cached data could be used, and Invalid means the server rejected the credentials.
     */
    private com.renvaro.business.ValidationState state = com.renvaro.business.ValidationState.Unknown;
    private AuthenticationOperationException authError = null;

    private DateTime passwordExpiry = null;

    private List<Permission> permissions = new ArrayList<Permission>();
    private UserProperties properties = new UserProperties();

    public interface AuthSessionCallback {
        void onSuccess(AuthSession sess);

        void onFailure(AuthSession sess);

    }

    private AuthSessionCallback callback = null;

    /**
     * Adds a listener notified whenever the user properties change
     * @param listener
     */
    public static void addListener(UserPropertiesListener listener) {
        propertyEvents.addListener(listener);
    }

    /**
     * Identity information for the authenticated user
     */
    private Account account;

    /**
     * Obtained at construction, so AppContext must be initialized before any session is created.
     */
    private AccountManager accountManager = AccountManager.get(AppContext.getContext());

    /**
     * Action runner used for accessing identity services
     */
    private com.renvaro.business.auth.actions.ActionRunner operationRunner = new com.renvaro.business.auth.actions.ActionRunner();

    /**
     * Hidden private constructor, called by static factory methods
     * @param account The underlying Android account for this user
     * @param fetchFromServer If True, the identity information will be fetched from the server, otherwise, the encrypted cache
     * is loaded first and refreshed from the server in the background
     * @param password The working plaintext password to assist with retrieving account data
     */
    private AuthSession(final Account account, boolean fetchFromServer, String password, AuthSessionCallback callback) {
        this.callback = callback;
        this.account = account;
        try {
            // setPassword runs first so AccountManager holds this password before deriveKey and
            // saveCredentials read it. encryptionKey is still null here, so nothing is
            // re-encrypted.
            setPassword(password);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // The server path blocks the calling thread for all four identity calls. Only
        // AuthenticationOperationException is caught here; any other exception propagates out of
        // the constructor.
        if (fetchFromServer) {
            try {
                // Read the user names from the Account Manager
                qualifiedUserName = new QualifiedUserName(accountManager.getUserData(account, "qualifiedUserName"));
                displayName = accountManager.getUserData(account, "displayName");

                // refreshFromServer goes first because saveCredentials persists what it loaded. A
                // failure in either step skips the rest, and the state never becomes Valid.
                refreshFromServer();
                saveCredentials();
                state = com.renvaro.business.ValidationState.Valid;
                authError = null;
                notifyCallback(true);
            } catch (AuthenticationOperationException e) {
                // authError keeps the failure that left the session on cached data.
                state = com.renvaro.business.ValidationState.Local;
                authError = e;
                notifyCallback(false);
            }
        } else {
            // Cached data is loaded synchronously, so the returned session already has names,
            // permissions and properties. The server check and the callback come later from the
            // background thread.
            loadCachedCredentials();
            // do an async refresh
            new Thread() {
                @Override
                public void run() {
                    try {
                        AppLog.log(TAG, LogLevel.Trace, "Starting new thread to validate/update cached user data");
                        refreshFromServer();
                        saveCredentials(); // save any changes from the server

                        state = com.renvaro.business.ValidationState.Valid;
                        authError = null;
                        notifyCallback(true);
                    } catch (AuthenticationOperationException e) {
                        state = com.renvaro.business.ValidationState.Local;
                        authError = e;
                        notifyCallback(false);
                    } catch (Exception e) {
                        // Any other failure is judged by its cause. An INVALID_CREDENTIALS service
                        // fault marks the session Invalid. Any other cause, or no cause at all,
                        // leaves it Local.
                        e.printStackTrace();
                        // Check if the exception was a failed log in
                        Throwable inner = e.getCause();
                        if (inner != null) {
                            // an invalid-credentials service fault marks the session as invalid
                            if (inner instanceof ServiceFaultException
                                    && ((ServiceFaultException) inner).getFault().getCode() == LoginManager.INVALID_CREDENTIALS) {
                                state = com.renvaro.business.ValidationState.Invalid;
                                notifyCallback(false);
                            } else {
                                // connection error...
                                state = com.renvaro.business.ValidationState.Local;
                                notifyCallback(false);
                            }
                        } else {
                            // connection error...
                            state = com.renvaro.business.ValidationState.Local;
                            notifyCallback(false);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Opens a user session using an AuthResult obtained
     * from a service call
     * @param result The AuthResult obtained from a service call
     * @return The AuthSession object for the specified user
     */
    public static AuthSession openSession(AuthResult result, AuthSessionCallback callback) {
        AccountManager accountManager = AccountManager.get(AppContext.getContext());
        AccountStore store = CredentialsManager.getInstance().getAccountStore();
        Account account = store.findAccount(result.getUserName());
        AuthSession session;

        // An existing account opens from its cached data and refreshes in the background. A new
        // account is populated here and checked against the server before the constructor returns.
        if (account != null) {
            // the sign-in's token replaces the one the account holds, as createAccount sets it for a new account
            accountManager.setAuthToken(account, CredentialsManager.getInstance().getConfig().getAuthTokenType(), result.getUserToken());
            session = createSession(account, result.getPassword(), callback);
        } else {
            String password = result.getPassword();
            account = store.createAccount(password, result.getUserName(), result.getUserToken());
            // The names are written before the constructor, which reads them back from
            // AccountManager on the server path.
            accountManager.setUserData(account, "qualifiedUserName", result.getUserName().toString());
            accountManager.setUserData(account, "displayName", result.getDisplayName());
            // set the default hash algorithm to SHA-256
            accountManager.setUserData(account, "com.renvaro.UserCredentials.hashAlgorithm", "SHA-256");
            session = new AuthSession(account, true, password, callback);
        }

        return session;

    }

    /**
     * Creates a user session for a previously logged in user
     * @param userName The username of the account to open from the local account store
     * @return The AuthSession object for the specified user
     */
    public static AuthSession openSessionForAccount(String userName, String password, AuthSessionCallback callback) {
        CredentialsManager manager = CredentialsManager.getInstance();
        AccountStore store = manager.getAccountStore();
        Account account = store.findAccount(userName);
        // Returns null for an unknown user name; the callback is then never invoked.
        return account == null ? null : createSession(account, password, callback);
    }

    /**
     * Creates a user session for the user corresponding to the specified account, which must exist in the
     * Android Account manager.
     * @param account The Android Account instance to open a session with
     * @return An AuthSession object for the user associated with the specified account
     */
    public static AuthSession createSession(Account account, String password, AuthSessionCallback callback) {
        return new AuthSession(account, false, password, callback);
    }

    /**
     * Reports the result to the callback on a new thread, if not already delivered
     * @param success
     */
    private void notifyCallback(final boolean success) {
        // The field is cleared after the first delivery, so a session reports at most one outcome.
        if (callback != null) {
            final AuthSessionCallback cb = callback;
            // The outcome is delivered on a new thread, so the listener never runs on the caller's
            // thread. cb is copied because the field is nulled right after start.
            new Thread() {
                @Override
                public void run() {
                    if (success) {
                        cb.onSuccess(AuthSession.this);
                    } else {
                        cb.onFailure(AuthSession.this);
                    }
                }
            }.start();
            callback = null;
        }
    }

    private void loadCachedCredentials() {
        // Read the user names from the Account Manager
        qualifiedUserName = new QualifiedUserName(accountManager.getUserData(account, "qualifiedUserName"));
        displayName = accountManager.getUserData(account, "displayName");

        // Read the stored encrypted key and decrypt it.
        String keyPairString = accountManager.getUserData(account, ENCRYPTED_KEY);
        // A missing or empty stored key leaves encryptedKey null, so decryption is skipped and
        // hasEncryptionKey stays false.
        encryptedKey = (StringUtils.isNullOrEmpty(keyPairString)) ? null : Base64.decode(keyPairString, Base64.DEFAULT);
        try {
            decryptEncryptionKey();
        } catch (GeneralSecurityException e) {
            // A key that fails to decrypt is dropped. The session continues without data
            // encryption and still loads permissions and properties.
            AppLog.log(TAG, LogLevel.Error, e, "Error loading credentials");
            encryptedKey = null;
        }
        loadPermissions();
        loadProperties();
    }


    /**
     * Refreshes user credentials using the identity service
     * @throws AuthenticationOperationException
     */
    private void refreshFromServer() throws AuthenticationOperationException {
        // Update the Encryption Key
        com.renvaro.business.auth.actions.GetEncryptionAction encryptionAction = new com.renvaro.business.auth.actions.GetEncryptionAction(this);
        // The steps run in this order and stop at the first failure, so a failed key fetch leaves
        // permissions, properties and expiry unrefreshed. logSuccess runs only after all four
        // succeed.
        if (!operationRunner.execute(encryptionAction)) {
            throw AuthenticationOperationException.wrap("Failed to get encryption key", operationRunner.getError());
        }

        // Update the Permissions
        com.renvaro.business.auth.actions.GetPermissionsAction permissionsAction = new com.renvaro.business.auth.actions.GetPermissionsAction(this);
        if (!operationRunner.execute(permissionsAction)) {
            throw AuthenticationOperationException.wrap("Failed to get permissions", operationRunner.getError());
        }

        // Update the Properties
        com.renvaro.business.auth.actions.GetPropertiesAction propertiesAction = new com.renvaro.business.auth.actions.GetPropertiesAction(this);
        if (!operationRunner.execute(propertiesAction)) {
            throw AuthenticationOperationException.wrap("Failed to get properties", operationRunner.getError());
        }

        //Store the password expiry date
        com.renvaro.business.auth.actions.PasswordExpiryDateAction expiryDateAction = new com.renvaro.business.auth.actions.PasswordExpiryDateAction(this);
        if (!operationRunner.execute(expiryDateAction)) {
            throw AuthenticationOperationException.wrap("Failed to get expiry date", operationRunner.getError());
        }
        CredentialsManager.getInstance().logSuccess();
    }

    /**
     * Saves the permissions, properties and encryption key (assuming they are loaded)
     * in the account manager extra data dictionary
     * @throws AuthenticationOperationException
     */
    private void saveCredentials() throws AuthenticationOperationException {

        // Save the encryption key
        String encryptedKeyString = null;
        try {
            // Same rule as deriveKey, fetchEncryptionKey and setPassword: SHA-1 unless the account
            // stores another algorithm. All four lookups share this rule, so every path sees the
            // same algorithm for an account.
            String algorithm = "SHA-1";
            if (!StringUtils.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm"))) {
                algorithm = accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
            }

            encryptedKeyString = TokenCipher.encryptWithPassword(algorithm, accountManager.getPassword(account), encryptionKey);
        } catch (GeneralSecurityException e) {
            throw new AuthenticationOperationException(e, "Couldn't get encrypted key");
        }

        accountManager.setUserData(account, "qualifiedUserName", getQualifiedUserName().toString());
        accountManager.setUserData(account, "displayName", getDisplayName());

        accountManager.setUserData(account, ENCRYPTED_KEY, encryptedKeyString);

        try {
            savePermissions();
            savePropertiesToAccount();
        } catch (JSONException e) {
            throw new AuthenticationOperationException(e, "Couldn't persist JSON content");
        }
    }

    /**
     * Gets the username associated with this account
     * @return The username stored in the underlying Android account manager
     */
    public String getName() {
        return account.name;
    }

    /**
     * Gets the authentication token associated with this account
     * @return The authentication token for this account or NULL if it cannot be obtained
     */
    public String getAuthToken() {

        String result = null;

        try {
            AppLog.log(TAG, LogLevel.Trace, "Call to blockingGetAuthToken");
            // This call blocks and must not run on the main thread. With notifyAuthFailure true,
            // AccountManager may post a notification asking the user to sign in again. Any failure
            // is caught, and the caller gets null.
            result = accountManager.blockingGetAuthToken(account, account.type, true);
            AppLog.log(TAG, LogLevel.Trace, "Completed call to blockingGetAuthToken");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Gets read-only reference to the underlying Android account for this user
     * @return A reference to the Android Account instance for this user
     */
    protected Account getAccount() {
        return this.account;
    }

    /**
     * the user's friendly name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * the user's qualified name
     */
    public QualifiedUserName getQualifiedUserName() {
        return qualifiedUserName;
    }

    /**
     * Checks whether or not an encryption key is available
     * @return True if data encryption using this key is enabled, otherwise False
     */
    public boolean hasEncryptionKey() {
        return encryptionKey != null;
    }

    /**
     * Checks if the account has an explicit permission or is a member of an explicitly granted group
     * @param perm The permission to check
     * @return true if the account explicitly has this permission or is a member of a group containing
     * the permission
     */
    public boolean hasPermission(Permission perm) {
        // Checks run in this order: exact grant, then the all-forms grant for "Access" on a
        // "Form-" resource, then the system administration grant. Example: Access on "Form-7"
        // passes with only ACCESS_ALL_FORMS.
        boolean result = permissions.contains(perm);

        // form access is also granted by the access-all-forms permission
        if (result == false && "Access".equals(perm.getAction()) && perm.getResource().startsWith("Form-")) {
            result = permissions.contains(Permissions.ACCESS_ALL_FORMS);
        }

        // the system administration permission grants any other permission
        if (result == false && perm.equals(Permissions.ADMINISTER_SYSTEM) == false) {
            // ADMINISTER_SYSTEM itself is excluded above because the exact check already covered
            // it.
            result = permissions.contains(Permissions.ADMINISTER_SYSTEM);
        }

        return result;
    }

    /**
     * Gets a pre-configured Cipher object for use in data decryption
     * @return A Cipher with which to decrypt data for this user
     * @throws EncryptionUnavailableException If no encryption key loaded in memory
     */
    public Cipher getDecryptCipher() throws EncryptionUnavailableException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // With no key loaded, callers get EncryptionUnavailableException instead of a cipher.
        if (encryptionKey == null) {
            throw new EncryptionUnavailableException("Data decryption is not available");
        }

        return TokenCipher.createCipher(encryptionKey, Cipher.DECRYPT_MODE);
    }

    /**
     * Gets a pre-configured Cipher object for use in data encryption
     * @return A Cipher with which to encrypt data for this user
     * @throws EncryptionUnavailableException If no encryption key loaded in memory
     */
    public Cipher getEncryptCipher() throws EncryptionUnavailableException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (encryptionKey == null) {
            throw new EncryptionUnavailableException("Data encryption is not available");
        }

        return TokenCipher.createCipher(encryptionKey, Cipher.ENCRYPT_MODE);
    }

    /**
     * Returns the UserProperties object associated with the current account
     */
    public UserProperties getProperties() {
        return properties;
    }

    /**
     * Encrypt the encryption key
     * @throws GeneralSecurityException
     */
    private void saveEncryptedKey() throws GeneralSecurityException {
        // The password key is derived once and reused; setPassword replaces it.
        if (passwordKey == null) passwordKey = deriveKey();

        // Only the in-memory encryptedKey is updated; nothing is written to AccountManager here.
        encryptedKey = TokenCipher.encrypt(passwordKey, encryptionKey);
    }

    /**
     * Decrypt the encryption key
     * @throws GeneralSecurityException
     */
    private void decryptEncryptionKey() throws GeneralSecurityException {
        // When no password key can be derived, this returns without touching encryptionKey.
        if (passwordKey == null) {
            passwordKey = deriveKey();
            if (passwordKey == null)
                return;
        }

        // With no stored encrypted key, any key already in memory is kept.
        if (encryptedKey != null) {
            Cipher cipher = TokenCipher.createCipher(passwordKey, Cipher.DECRYPT_MODE);
            encryptionKey = cipher.doFinal(encryptedKey);
        }
    }

    /**
     * Derives an encryption key from the password
     * @throws GeneralSecurityException
     */
    private byte[] deriveKey() throws GeneralSecurityException {
        String algorithm = "SHA-1";
        if (!StringUtils.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm"))) {
            algorithm = accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
        }
        return TokenCipher.deriveKey(algorithm, accountManager.getPassword(account));
    }

    /**
     * Creates the Identity Service client for the current user
     * @return IdentityService client object configured for the current user and the services configured for this application
     * @throws AuthenticationOperationException If the service uri cannot be retrieved or an error occurs creating the client
     * object
     */
    private IdentityService createIdentityClient() throws AuthenticationOperationException
    {
        try {
            ServiceLocator locator = ServiceLocator.Instance;
            // Any failure, including a malformed service URL or a lookup error, becomes an
            // AuthenticationOperationException.
            URL uri = new URL(locator.requestService("Identity"));
            return new IdentityService(uri, com.renvaro.business.settings.Settings.Defaults.isKeepAliveHttps(), getName(), getAuthToken());
        } catch (Exception ex) {
            throw new AuthenticationOperationException(ex, "Failed to obtain Identity Service client");
        }
    }

    /**
     * Refreshes the cached properties for this account, while the user is logged in. This is a blocking
     * call that should be used with caution
     *
     * @throws IllegalStateException If the user is not logged in.
     */
    public void refreshProfile() {
        // peekAuthToken reads the cached token without prompting or blocking, so null here means
        // no sign-in has stored one.
        if (accountManager.peekAuthToken(account, account.type) == null) {
            throw new IllegalStateException("Cannot refresh user properties until authentication has taken place");
        }

        // Update the Properties
        com.renvaro.business.auth.actions.GetPropertiesAction propertiesAction = new com.renvaro.business.auth.actions.GetPropertiesAction(this);
        // A failed fetch is dropped silently, and nothing is saved.
        if (operationRunner.execute(propertiesAction)) {
            saveProfile();
        }
    }

    /**
     * Retrieves the latest version of the user properties from the Identity Service
     * @throws AuthenticationOperationException If an error occurs retrieving the data from the Identity Service
     */
    public void fetchProperties() throws AuthenticationOperationException
    {
        AppLog.log(TAG, LogLevel.Trace, "Getting user properties");
        List<NameValuePair> props;
        try {
            IdentityService proxy = createIdentityClient();
            props = proxy.getUserProperties(getName());
        } catch (Exception ex) {
            throw new AuthenticationOperationException(ex);
        }

        // A null response leaves the current properties as they are. The loop only updates entries
        // named in the response. Listeners and the location service are refreshed either way.
        if (props != null) {
            for (NameValuePair nvp : props) {
                properties.updateProperty(nvp);
            }
        }
        notifyPropertiesChanged();
        updateLocationService();
    }

    /**
     * Retrieves the latest version of the encryption key
     * @throws AuthenticationOperationException If an error occurs retrieving the data from the Identity Service
     */
    public void fetchEncryptionKey() throws AuthenticationOperationException
    {
        AppLog.log(TAG, LogLevel.Trace, "Getting encryption key");
        byte[] encryptionKeyData;
        try {
            IdentityService proxy = createIdentityClient();
            encryptionKeyData = proxy.getEncryptionKey();
        } catch (Exception ex) {
            throw new AuthenticationOperationException(ex);
        }

        // only update when the key has changed
        if (encryptionKey == null || !Arrays.equals(encryptionKey, encryptionKeyData)) {
            encryptionKey = encryptionKeyData;

            String algorithm = "SHA-1";
            if (!StringUtils.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm"))) {
                algorithm = accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
            }

            // save the key encrypted with the password
            try {
                String keyPairString = TokenCipher.encryptWithPassword(algorithm, accountManager.getPassword(account),
                        encryptionKeyData);
                accountManager.setUserData(account, ENCRYPTED_KEY, keyPairString);
            } catch (Exception ex) {
                // A failed save is only logged; the new key stays in memory for this session.
                AppLog.log(TAG, LogLevel.Warning, ex, "Unable to save encryption key");
            }

            // reset the cached encrypted key
            encryptedKey = null;
        }
    }

    /**
     * Retrieves the latest version of the user permissions
     * @throws AuthenticationOperationException If an error occurs retrieving the data from the Identity Service
     */
    public void fetchPermissions() throws AuthenticationOperationException
    {
        AppLog.log(TAG, LogLevel.Trace, "Getting user permissions");
        List<Permission> permissions;
        try {
            IdentityService proxy = createIdentityClient();
            permissions = proxy.getPermissions(getName());
        } catch (Exception ex) {
            throw new AuthenticationOperationException(ex);
        }

        // A null response keeps the previous list. Otherwise the list is replaced whole, not
        // merged, and permission listeners receive the new list.
        if (permissions != null) {
            this.permissions = permissions;
            if (permissionEvents != null) {
                permissionEvents.fire(new Event<List<Permission>>(new Object(), permissions));
            }
        }
    }

    /**
     * Saves data from the IdentityService and updates local cache
     */
    private void saveProfile() {
        AppLog.log(TAG, LogLevel.Trace, "Saving user profile");
        try {
            // A failure in the key step skips saving both properties and permissions.
            saveEncryptedKey();
            savePropertiesToAccount();
            savePermissions();

        } catch (JSONException e) {
            AppLog.logError(TAG, e, "Unable to save user profile");
        } catch (GeneralSecurityException e) {
            AppLog.logError(TAG, e, "Unable to save user profile");
        }
    }

    /**
     * Saves the properties as a string in the account manager store
     */
    private void savePropertiesToAccount() {
        JSONArray jsonProperties = properties.toJson();
        accountManager.setUserData(account, "com.renvaro.UserCredentials.properties", jsonProperties.toString());
    }

    /**
     * Loads properties in from the accounts extra data and the default values
     */
    private void loadProperties() {
        String propsValue = accountManager.getUserData(account, "com.renvaro.UserCredentials.properties");
        if (!StringUtils.isNullOrEmpty(propsValue)) {
            try {
                restoreProperties(propsValue);
            } catch (Exception ex) {
                // A stored value that fails to parse is discarded and cleared in AccountManager.
                // The next load then starts from empty properties instead of failing again.
                AppLog.logError(TAG, ex);
                properties = new UserProperties();
                accountManager.setUserData(account, "com.renvaro.UserCredentials.properties", "");
            }
        }
        // Listeners and the location service are updated even when nothing was stored.
        notifyPropertiesChanged();
        updateLocationService();
    }

    private void restoreProperties(String propsValue) throws IOException {
        JSONArray jsonArray = AppContext.getObjectMapper().readValue(propsValue, JSONArray.class);
        properties = new UserProperties();
        properties.loadFromJson(jsonArray);
        // loadProperties fires another change event after this, so listeners see two events on a
        // successful restore.
        notifyPropertiesChanged();
    }


    private void notifyPropertiesChanged() {
        propertyEvents.fire(new Event<UserProperties>(new Object(), properties));
    }

    /**
     * Saves the permissions as a string in the account manager store
     * @throws JSONException
     */
    private void savePermissions() throws JSONException {
        // Only action and resource are stored; toPermission reads back the same two keys.
        JSONArray jsonPermissions = new JSONArray();
        for (Permission permission : permissions) {
            JSONObject jsonPermission = new JSONObject();
            jsonPermission.put("action", permission.getAction());
            jsonPermission.put("resource", permission.getResource());
            jsonPermissions.put(jsonPermission);
        }

        accountManager.setUserData(account, "com.renvaro.UserCredentials.permissions", jsonPermissions.toString());
    }

    /**
     * Loads permissions from accounts extra data
     */
    private void loadPermissions() {
        String propsValue = accountManager.getUserData(account, "com.renvaro.UserCredentials.permissions");
        if (!StringUtils.isNullOrEmpty(propsValue)) {
            try {
                // restorePermissions appends, so it relies on the list being empty.
                // loadPermissions runs only from loadCachedCredentials on a new session.
                restorePermissions(propsValue);
            } catch (Exception ex) {
                // Entries already appended before the failure are cleared, and the stored value is
                // wiped so it is not parsed again.
                AppLog.logError(TAG, ex);
                permissions.clear();
                accountManager.setUserData(account, "com.renvaro.UserCredentials.permissions", "");
            }
        }
    }

    private void restorePermissions(String propsValue) throws IOException, JSONException {
        JSONArray jsonArray = AppContext.getObjectMapper().readValue(propsValue, JSONArray.class);
        for (int i=0; i < jsonArray.length(); i++) {
            permissions.add(toPermission(jsonArray.getJSONObject(i)));
        }
    }

    private Permission toPermission(JSONObject jsonObject) throws JSONException {
        Permission perm = new Permission();
        // getString throws when a key is missing, which makes loadPermissions discard every stored
        // permission.
        perm.setAction(jsonObject.getString("action"));
        perm.setResource(jsonObject.getString("resource"));
        return perm;
    }

    /**
     * Updates the location tracking service with the specified attributes
     */
    private void updateLocationService() {
        // Tracking runs only when GPSEnabled is present, has a value and is true. A missing or
        // false property stops the service.
        if (properties.getPropertyEntry("GPSEnabled") != null &&
            properties.getPropertyEntry("GPSEnabled").hasValue() &&
            properties.getPropertyEntry("GPSEnabled").getBooleanValue()) {
            AppContext.getContext().startService(new Intent(AppContext.getContext(), LocationTrackerService.class)
                    .putExtra("GPSPollFrequency", properties.getProperty("GPSPollFrequency"))
                    .putExtra("GPSBatchSize", properties.getProperty("GPSBatchSize")));
            AppContext.getContext().sendBroadcast(new Intent("com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES")
                    .putExtra("GPSPollFrequency", properties.getProperty("GPSPollFrequency"))
                    .putExtra("GPSBatchSize", properties.getProperty("GPSBatchSize")));
        } else {
            AppContext.getContext().stopService(new Intent(AppContext.getContext(), LocationTrackerService.class));
        }
    }

    /** User data key under which the password-encrypted data key is stored
     * in the Android Account Manager.
     */
    private static final String ENCRYPTED_KEY = "com.renvaro.UserCredentials.encryptedDataKey";

    /**
     * Updates the password stored in the Android Account Manager, derives a new password key and
     * re-encrypts the stored encryption key if one is loaded.
     * @param password
     * @throws GeneralSecurityException
     */
    public void setPassword(String password) throws GeneralSecurityException {
        // The password must be in AccountManager before deriveKey runs, because deriveKey reads it
        // back from there rather than taking this argument.
        accountManager.setPassword(account, password);
        passwordKey = deriveKey();

        // re-encrypt the encryption key if there is one
        if (encryptionKey != null) {
            try {
                String algorithm = "SHA-1";
                if (!StringUtils.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm"))) {
                    algorithm = accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
                }
                String keyPairString = TokenCipher.encryptWithPassword(algorithm, password, encryptionKey);

                accountManager.setUserData(account, ENCRYPTED_KEY, keyPairString);
            } catch (Exception ex) {
                AppLog.log(TAG, LogLevel.Warning, ex, "Unable to save the encryption key");
            }

            // reset the cached encrypted key
            encryptedKey = null;
        }
    }

    /**
     * Forces an update of the authentication token
     * @param authToken The new authentication token or NULL if no authenticated username/password exists
     */
    public void updateAuthToken(String authToken) {
        String accountType = CredentialsManager.getInstance().getConfig().getAuthTokenType();
        // A non-null token is stored. Null invalidates the current token, which first takes a
        // blocking getAuthToken call.
        if (authToken != null) {
            accountManager.setAuthToken(account, accountType, authToken);
        } else {
            accountManager.invalidateAuthToken(accountType, getAuthToken());
        }
    }

    /**
     * Retrieves the validation state of this session, that is, how up to date the cached data is
     */
    public com.renvaro.business.ValidationState getState() {
        return state;
    }

    /**
     * Retrieves the user's password expiry date
     * @throws AuthenticationOperationException If an error occurs retrieving the data from the Identity Service
     */
    public void fetchPasswordExpiry() throws AuthenticationOperationException
    {
        AppLog.log(TAG, LogLevel.Trace, "Getting user password expiry date");
        DateTime expiryDate;
        try {
            IdentityService proxy = createIdentityClient();
            expiryDate = proxy.getPasswordExpiryTime(getName());
        } catch (Exception ex) {
            throw new AuthenticationOperationException(ex);
        }
        // This is replaced only after a successful call; on failure the previous value stays.
        passwordExpiry = expiryDate;
    }
}
