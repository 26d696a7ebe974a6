/*
 * Stand-in for Fabric's Crashlytics (com.crashlytics.sdk.android:crashlytics), which is not served.
 * Only the members the app calls: logException(Throwable) and setString(String, String).
 * It keeps the reported keys in memory and writes them to the Android log
 * instead of sending them to a crash-reporting back end.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<String, String>();

    public static synchronized void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception " + keys, throwable);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }
}
