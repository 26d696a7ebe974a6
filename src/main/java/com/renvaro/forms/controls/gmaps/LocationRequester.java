/*
 * Obtains a single location for a LocationCallback. It uses a last known GPS or network fix that
 * is under 30 seconds old, and otherwise subscribes to both providers and passes on the first
 * update. After the first delivery the callback is cleared, so later updates are ignored.
 * requestUpdates must run before stopUpdates, since it is what fetches the LocationManager.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.util.Date;

public class LocationRequester implements LocationListener
{

  private Context context;
  private LocationManager locationManager;
  private LocationCallback callback;

  public LocationRequester(Context context, LocationCallback callback)
  {
    this.context = context;
    this.callback = callback;
  }

  public void requestUpdates()
  {
    try
    {
      locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

      // Thirty seconds in milliseconds; a 29 s old cached fix is used, while a 31 s old one leads
      // to the network check or to a subscription.
      long timeSanity = 30 * 1000;

      // First check if we have a reasonably recent Location
      Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      // GPS is checked first, so a fresh GPS fix wins even when a network fix is newer.
      if (gpsLocation != null && new Date().getTime() - gpsLocation.getTime() < timeSanity)
      {
        // got a location
        onLocationChanged(gpsLocation);
      }
      else
      {
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (networkLocation != null && new Date().getTime() - networkLocation.getTime() < timeSanity)
        {
          // got a location
          onLocationChanged(networkLocation);
        }
        else
        {
          // Request updates
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 0, this);
          // Minimum interval 400 ms and distance 0; both providers report to this listener, and
          // whichever reports first is delivered.
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 0, this);
        }
      }
    }
    catch (Exception ex)
    {
      // Any exception is logged as a warning and no callback is made from here.
      AppLog.log(LogLevel.Warning, ex, "LOCATION_SERVICE error");
    }
  }

  public void stopUpdates()
  {
    // Remember to unregister! 
    locationManager.removeUpdates(this);
  }

  @Override
  public synchronized void onLocationChanged(Location location)
  {
    if (callback != null)
    {
      try
      {
        // Unsubscribes before notifying so no further updates queue up.
        locationManager.removeUpdates(this);
        callback.onLocationFound(location);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        callback = null;
      }
    }
  }

  @Override
  public void onProviderDisabled(String provider)
  {
    // Not Used
  }

  @Override
  public void onProviderEnabled(String provider)
  {
    // Not Used
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
    // Not Used
  }

}
