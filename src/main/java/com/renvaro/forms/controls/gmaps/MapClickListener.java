/*
 * Notified when a touch on the clickable map fragment ends.
 */
package com.renvaro.forms.controls.gmaps;

public interface MapClickListener
{
  public void onMapClicked();
}
