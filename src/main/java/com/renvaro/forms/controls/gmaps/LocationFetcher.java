/*
 * Fetches one device location within a time limit and delivers it, or a failure, to a
 * LocationCallback. fetchLocation starts this looper thread running a LocationRequester, plus a
 * second thread that polls a shared LocationHolder until a fix arrives, a failure is marked, or
 * the wait runs out. The poller then shuts the looper thread down. Without a fix, it falls back to
 * the newer of the GPS and network last known locations. Results go through the Handler when one
 * is given, and otherwise run on the poller thread.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationFetcher extends Thread implements LocationCallback
{
  private Looper looper;

  private LocationRequester requester;

  private LocationHolder holder;

  private boolean quitting = false;

  private LocationFetcher(Context context, LocationHolder holder)
  {

    this.holder = holder;

    requester = new LocationRequester(context, this);
  }

  public static void fetchLocation(final Context context, final Handler handler, final LocationCallback target, final long wait)
  {
    final LocationHolder holder = new LocationHolder();

    final LocationFetcher fetcher = new LocationFetcher(context, holder);
    fetcher.start();

    new Thread()
    {
      @Override
      public void run()
      {
        holder.waitForLocation(wait);
        fetcher.shutdown();
        if (holder.isLocated())
        {
          Location location = holder.getLocation();
          deliver(handler, target, location);
        }
        else
        {
          // try and get a default
          LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
          Location location = null;
          Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          // Ties go to GPS: with both fixes at time 1000, GPS is chosen. If both are null, null is
          // delivered, which deliver turns into onLocationFailed.
          if (gpsLocation != null && (networkLocation == null || networkLocation.getTime() <= gpsLocation.getTime()))
          {
            location = gpsLocation;
          }
          else
          {
            location = networkLocation;
          }
          deliver(handler, target, location);
        }
      }
    }.start();
  }

  private static void deliver(Handler handler, final LocationCallback target, final Location location)
  {
    // With a handler, it posts a call to itself with a null handler, so that second call takes the
    // else branch on the handler's thread.
    if (handler != null)
    {
      // Deliver on the handler's thread

      final Runnable notify = new Runnable()
      {
        @Override
        public void run()
        {
          deliver(null, target, location);
        }
      };

      handler.post(notify);
    }
    else
    {
      if (location == null)
      {
        target.onLocationFailed();
      }
      else
      {
        target.onLocationFound(location);
      }
    }

  }

  @Override
  public final void run()
  {
    // prepare must come before requestUpdates so the location listener is tied to this thread's
    // looper; loop then blocks until shutdown quits it.
    Looper.prepare();
    looper = Looper.myLooper();
    requester.requestUpdates();
    Looper.loop();
  }

  public synchronized void shutdown()
  {
    // Synchronized and guarded by quitting because both the poller thread and the location
    // callbacks call it; only the first call acts. looper is still null if shutdown runs before
    // run has prepared it.
    if (!quitting)
    {
      if (looper != null)
      {
        looper.quit();
      }
      requester.stopUpdates();
      quitting = true;
    }
  }

  @Override
  public void onLocationFound(Location location)
  {
    // Only the first non-null fix is kept; storing it also lets the poller stop waiting early.
    if (!holder.isLocated())
    {
      holder.setLocation(location);
      shutdown();
    }
  }

  @Override
  public void onLocationFailed()
  {
    holder.markTimedOut();
    shutdown();
  }
}
