/*
 * Wraps the view built by SupportMapFragment in a FrameLayout that reports each finger lift over
 * the map to a MapClickListener, while passing every touch on to the map. getView returns the
 * inner map view, not the wrapper that onCreateView gave the framework.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class ClickableMapFragment extends SupportMapFragment
{

  private MapClickListener listener;
  private View mapView;
  private TouchFrameLayout container;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mapView = super.onCreateView(inflater, container, savedInstanceState);
    this.container = new TouchFrameLayout(getActivity());
    this.container.addView(mapView);
    return this.container;
  }

  @Override
  public View getView()
  {
    return mapView;
  }

  public void setMapClickListener(MapClickListener listener)
  {
    this.listener = listener;
  }
  
  
  private class TouchFrameLayout extends FrameLayout
  {
    public TouchFrameLayout(Context context)
    {
      super(context);
    }  
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
      // Only ACTION_UP fires the callback, so the end of a drag or pinch also counts as a click;
      // the event still goes to super so the map keeps responding.
      if (listener != null && ev.getAction() == MotionEvent.ACTION_UP)
      {
        listener.onMapClicked();
      }        
      return super.dispatchTouchEvent(ev);
    }
  }

}
