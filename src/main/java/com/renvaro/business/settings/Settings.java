/*
 * Lazily created singleton over the app's default SharedPreferences. It reads values with type
 * repair and writes them while guarding keys marked as server-provisioned.
 * applyProvisionedSettings downloads device settings through DeviceSettingsLoader, filters them
 * through an optional ProvisioningPolicy, writes them and records their keys. Later ordinary
 * writes to those keys are ignored unless ignoreProvisioning is passed. Writes notify registered
 * SettingListeners, and writing LastDiscoveryService clears the provisioned set.
 */
package com.renvaro.business.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.renvaro.common.EventDispatcher;
import com.renvaro.common.Preconditions;
import com.renvaro.android.app.AppContext;
import com.renvaro.logging.AppLog;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.services.logging.LogLevel;

import java.util.HashSet;
import java.util.Set;

public class Settings {

    private class SettingsNotifier extends EventDispatcher<SettingListener, SettingChangedEvent> {

        @Override
        protected void notifyListener(SettingListener listener, SettingChangedEvent event) {
            // Null listeners are skipped instead of failing the dispatch.
            if (listener != null) {
                listener.onSettingChanged(event);
            }
        }
    }

    private static Settings instance;

    private SharedPreferences prefs;
    private SettingsNotifier listeners = new SettingsNotifier();
    /**
     * Keys written by the last applyProvisionedSettings. They are held only in memory, so the set
     * starts empty in each process.
     */
    private Set<String> provisionedKeys = new HashSet<String>();
    private ProvisioningPolicy policy = null;

    public static void init() {
        instance = new Settings();
    }

    public static Settings getInstance() {
        if (instance == null) {
            // Created on first use. Calling init directly replaces the instance, which drops its
            // listeners and provisioned keys.
            init();
        }
        return instance;
    }

    private Settings() {
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        }
        return prefs;
    }

    public void setPolicy(ProvisioningPolicy policy) {
        this.policy = policy;
    }

    public String getString2(String name) {
        Preconditions.checkNotNull(name, "name");

        // A missing key gives an empty string; a value stored with another type makes
        // SharedPreferences throw ClassCastException.
        return getPrefs().getString(name, "");
    }

    public boolean getBoolean2(String name, boolean defaultValue) {

        Preconditions.checkNotNull(name, "name");

        try {
            return getPrefs().getBoolean(name, defaultValue);
        } catch(ClassCastException e) {

            // Reached when the key holds another type, such as a string. The text is parsed and
            // stored back as a boolean: stored "TRUE" gives true, and any text other than a
            // case-insensitive "true" gives false.
            Editor editor = getPrefs().edit();

            try {
                String textValue = getPrefs().getString(name, Boolean.toString(defaultValue));

                editor.remove(name);

                boolean value = Boolean.parseBoolean(textValue);

                editor.putBoolean(name, value);

                return value;
            } catch(Exception ignored) {
                return defaultValue;
            } finally {
                // commit runs on every path, so the type repair is saved even when an exception
                // returns the default.
                editor.commit();
            }
        }
    }

    public long getLong2(String name, long defaultValue) {

        Preconditions.checkNotNull(name, "name");

        try {
            return getPrefs().getLong(name, defaultValue);
        } catch(ClassCastException e) {

            Editor editor = getPrefs().edit();

            try {

                // If the stored value is not a string either, getString throws before remove is
                // queued, so the default is returned and the stored value is left as it was.
                String textValue = getPrefs().getString(name, Long.toString(defaultValue));

                editor.remove(name);
                // Example: stored text "42" becomes long 42. Text "abc" throws here after remove
                // was queued, so the commit in finally deletes the key and the default is
                // returned.
                long value = Long.parseLong(textValue);
                editor.putLong(name, value);

                return value;
            } catch(Exception ignored) {

                return defaultValue;
            } finally {

                editor.commit();
            }
        }
    }


    public int getInt2(String name, int defaultValue) {

        Preconditions.checkNotNull(name, "name");

        try {
            return getPrefs().getInt(name,  defaultValue);
        } catch(ClassCastException e) {

            Editor editor = getPrefs().edit();

            try {
                // It's possible that someone set this value as a string.  Parse it again and store correctly
                String textValue = getPrefs().getString(name, Integer.toString(defaultValue));

                editor.remove(name);

                // Follows the same path as getLong2: unparsable text is deleted and the default is
                // returned.
                int value = Integer.parseInt(textValue);

                editor.putInt(name, value);

                return value;
            } catch(Exception ignored) {
                return defaultValue;
            } finally {
                editor.commit();
            }
        }
    }

    public void setString(String name, String value) {
        setString(name, value, false);
    }

    public void setString(String name, String value, boolean ignoreProvisioning) {
        if ((ignoreProvisioning == true) ||
                (!isProvisioned(name))) {

            // Objects.toString turns any stored type into text for comparison, so an int 5 stored
            // earlier and the new string "5" count as equal, and nothing is written.
            String existingValue = java.util.Objects.toString(getPrefs().getAll().get(name), null);

            // Only a real change writes and notifies; a null value removes the key.
            if (existingValue == null && value != null ||
                    existingValue != null && !existingValue.equals(value)) {

                Editor editor = getPrefs().edit();

                if (value == null) {
                    editor.remove(name);
                } else {
                    editor.putString(name, value);
                }

                editor.commit();

                notifyChanged(name);
            }
        }
    }

    /**
     * Unlike setString, the typed setters write and notify even when the value is unchanged.
     */
    public void setBoolean(String name, boolean value, boolean ignoreProvisioning) {

        if ((ignoreProvisioning) ||
                (!isProvisioned(name))) {

            // Ensure value in settings is right type
            try {
                // Probes the stored type. A ClassCastException means another type is stored, and
                // that value is removed in its own commit before the new value is put.
                getPrefs()
                        .getBoolean(name, false);
            } catch(ClassCastException e) {
                Editor editor = getPrefs().edit();
                editor.remove(name);
                editor.commit();
            }

            Editor editor = getPrefs().edit();
            editor.putBoolean(name, value);
            editor.commit();

            notifyChanged(name);
        }
    }

    public void setLong(String name, long value) {
        setLong(name, value, false);
    }

    public void setLong(String name, long value, boolean ignoreProvisioning) {
        if ((ignoreProvisioning) ||
                (!isProvisioned(name))) {

            // Ensure value in settings is right type
            try {
                getPrefs()
                        .getLong(name, 0);
            } catch(ClassCastException e) {
                Editor editor = getPrefs().edit();
                editor.remove(name);
                editor.commit();
            }

            Editor editor = getPrefs().edit();
            editor.putLong(name, value);
            editor.commit();

            notifyChanged(name);
        }
    }

    public void setInt(String name, int value) {
        setInt(name, value, false);
    }

    public void setInt(String name, int value, boolean ignoreProvisioning) {

       if ((ignoreProvisioning) ||
                (!isProvisioned(name))) {

            // Ensure value in settings is right type
            try {
                getPrefs()
                        .getInt(name, 0);
            } catch(ClassCastException e) {
                Editor editor = getPrefs().edit();
                editor.remove(name);
                editor.commit();
            }

            Editor editor = getPrefs().edit();
            editor.putInt(name, value);
            editor.commit();

            notifyChanged(name);
        }
    }

    private void notifyChanged(String key) {
        // Writing the selected discovery service drops every provisioned lock, so all keys stay
        // writable until applyProvisionedSettings runs again.
        if (key.equals("LastDiscoveryService")) {
            provisionedKeys.clear();
        }

        if (listeners.hasListeners()) {
            SettingChangedEvent e = new SettingChangedEvent(this, key);
            listeners.fire(e);
        }
    }

    public void addListener(SettingListener listener) {
        listeners.addListener(listener);
    }

    public boolean isProvisioned(String key) {
        // Only keys recorded by applyProvisionedSettings count, and the flag is not persisted.
        return (provisionedKeys.contains(key));
    }

    public boolean hasKey(String key)
    {
        return getPrefs().contains(key);
    }


    public void applyProvisionedSettings() {

        DeviceSettingsLoader loader = new DeviceSettingsLoader();
        // load blocks until the network is available. If it fails, the previous provisioned keys
        // stay in force.
        if (!loader.load()) {
            return;
        }

        // Cleared before writing, since setString skips keys that are already provisioned.
        provisionedKeys.clear();

        for (DeviceSetting deviceSetting : loader.getSettings()) {

            try {
                String key = deviceSetting.getName2();
                String value;
                boolean provisionedValueOk = true;

                if (policy != null) {

                    // Keys the policy rejects are neither written nor marked provisioned, so local
                    // writes to them stay allowed.
                    if (!policy.isAllowed(key)) {
                        continue;
                    }

                    String mappedKey = policy.mapKey(key);
                    // A null mapping keeps the server's key name.
                    if (mappedKey != null) {
                        key = mappedKey;
                    }
                }

                value = deviceSetting.getValue();

                if (policy != null) {
                    // A value the policy accepts is not written; otherwise the resolved value (if any) is stored
                    if (policy.acceptsValue(key, value, getInstance())) {
                        provisionedValueOk = false;
                    } else {
                        String policyValue = policy.resolveValue(key, value);
                        if (policyValue != null) {
                            value = policyValue;
                        }
                    }
                }

                if (provisionedValueOk) {
                    // Written without ignoreProvisioning, so when a key appears twice in the list,
                    // only the first occurrence is stored, because that occurrence has already
                    // marked the key provisioned.
                    setString(key, value);
                }

                // Added after the write so the write itself is not blocked.
                provisionedKeys.add(key);
            } catch(Exception e) {
                // A failing setting is logged and skipped while the rest are still applied; its
                // key stays unprovisioned if the failure happened before the add.
                AppLog.logError(e, "Error in applying server-provisioned config setting, key: " + deviceSetting.getName2() + " and value: " + deviceSetting.getValue());
            }
        }
    }

    public static final class Defaults {
        private static final LogLevel logTag = LogLevel.Trace;
        private static int maxRetries = 2;
        private static int failureCount = 0;
        private static boolean debugEnabled = false;
        private static boolean keepAliveDefault = false;
        private static boolean reportsEnabled = false;

        public static boolean isKeepAliveHttps() {
            // A missing key reads as false.
            return Settings.getInstance().getBoolean2("KeepAliveHttps", keepAliveDefault);
        }

        public static Boolean getCrashReportsEnabled() {
            // Returns null when the key was never stored, so callers can tell unset apart from
            // false.
            return (!Settings.getInstance().hasKey("CrashReportsEnabled")) ? null :
                    Settings.getInstance().getBoolean2("CrashReportsEnabled", false);
        }
    }
}
