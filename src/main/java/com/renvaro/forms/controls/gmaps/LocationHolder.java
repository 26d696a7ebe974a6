/*
 * State shared between a location source and a waiting thread: a location that is set only when
 * non-null, and a timed-out flag. waitForLocation polls every 200 ms until either one is set or
 * the timeout passes, then reports whether a location arrived.
 */
package com.renvaro.forms.controls.gmaps;

import android.location.Location;

public class LocationHolder
{
  private boolean hasLocation = false;
  private Location location = null;
  private boolean timedOut = false;

  public boolean waitForLocation(long timeoutMillis)
  {

    long start = System.currentTimeMillis();

    // For example, a timeout of 1000 with nothing arriving gives about five sleeps; an interrupt
    // is printed and polling continues.
    while (!isLocated() && !isTimedOut() && (System.currentTimeMillis() < start + timeoutMillis))
    {
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    return isLocated();
  }

  public Location getLocation()
  {
    return location;
  }

  public void setLocation(Location location)
  {
    if (location != null)
    {
      this.location = location;
      hasLocation = true;
    }
  }

  public boolean isLocated()
  {
    return hasLocation;
  }

  public void markTimedOut()
  {
    timedOut = true;
  }

  public boolean isTimedOut()
  {
    return timedOut;
  }

}
