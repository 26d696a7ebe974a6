/*
 * Receives the outcome of a location lookup: a fix or failure.
 */
package com.renvaro.forms.controls.gmaps;

import android.location.Location;

public interface LocationCallback
{
  public void onLocationFound(Location location);

  public void onLocationFailed();
}
