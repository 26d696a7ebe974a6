package com.renvaro.forms.formelements.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.renvaro.resources.R;

/**
 * GPS checks made before a location is picked.
 */
public final class GpsHelper
{
    private GpsHelper()
    {
    }

    public static boolean hasGpsFeature(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isGpsEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Tells the user GPS is off and offers to open the location settings.
     */
    public static void showGpsDisabledDialog(final FragmentActivity activity)
    {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gps_disabled_message)
                .setPositiveButton(R.string.gps_settings_button_text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                .show();
    }
}
