package com.renvaro.logging;

import android.content.Context;
import android.os.Build;

/**
 * Detects whether the app runs on an emulator rather than a device
 */
public class EmulatorDetector
{
    /**
     * Whether the build properties are those of an emulator image
     * @param context the application context
     * @return true on an emulator
     */
    public static boolean isEmulator(Context context)
    {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
