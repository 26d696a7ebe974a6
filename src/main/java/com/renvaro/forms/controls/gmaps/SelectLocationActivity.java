/*
 * Lets the user pick a map position by dragging one marker and returns it to the caller as
 * Latitude and Longitude extras. onCreate reads the starting point from the intent, centres the
 * map at zoom 15 and places the draggable marker. It then starts a LocationRequester whose
 * callbacks arrive in onLocationFound or onLocationFailed. A first fix stores currentLocation and
 * reveals the current-location menu item. The menu items then move the camera and marker, and
 * Select reports the marker's position.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renvaro.resources.R;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SelectLocationActivity extends android.support.v7.a.b implements LocationCallback, GoogleMap.OnMarkerDragListener
{
  private static final String TAG = SelectLocationActivity.class.getSimpleName();

  private LatLng homeLocation;
  private LatLng currentLocation;
  /**
   * Set only when the intent carries both coordinates; while it is null, the first location fix
   * recentres the camera and moves the marker.
   */
  private LatLng targetLocation;
  private boolean hasFix;
  private LocationRequester locationRequester;
  private GoogleMap map;
  private Marker marker;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_location);

    if (g() != null)
    {
      g().c(true);
    }

    int activityTitleRef = getIntent().getIntExtra("ActivityTitleRef", R.string.select_location_map);
    String activityTitle = getResources().getString(activityTitleRef);

    if (g() != null)
    {
      g().a(activityTitle);
    }

    map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.select_location_map)).getMap();

    if (getIntent().hasExtra("Latitude") && getIntent().hasExtra("Longitude"))
    {
      targetLocation = new LatLng(getIntent().getDoubleExtra("Latitude", 0),
          getIntent().getDoubleExtra("Longitude", 0));
    }

    // Read from the same extras as targetLocation, so without them it is 0,0, and the home menu
    // item jumps there.
    homeLocation = new LatLng(getIntent().getDoubleExtra("Latitude", 0),
        getIntent().getDoubleExtra("Longitude", 0));

    LatLng toShow = targetLocation != null ? targetLocation : homeLocation;
    CameraUpdate location = CameraUpdateFactory.newLatLngZoom(toShow, 15);
    map.moveCamera(location);
    // The title comes from the TitleRef string extra; this marker's position is what Select later
    // returns.
    marker = map.addMarker(new MarkerOptions().position(toShow).title(getIntent().getStringExtra("TitleRef"))
        .snippet(getString(R.string.mapmarker_hold_and_drag)).draggable(true));

    map.setOnMarkerDragListener(this);

    locationRequester = new LocationRequester(this, this);
    locationRequester.requestUpdates();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.select_location_actions, menu);
    // Hidden until a fix arrives; onPrepareOptionsMenu shows it once currentLocation is non-null.
    menu.findItem(R.id.menu_current_location).setVisible(false);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    menu.findItem(R.id.menu_current_location).setVisible(currentLocation != null);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;

    int id = item.getItemId();

    // Both move items recentre at zoom 15 and also move the marker, so the position that Select
    // returns follows the menu choice.
    if (id == R.id.menu_current_location)
    {
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
      marker.setPosition(currentLocation);
    }
    else if (id == R.id.menu_home_location)
    {
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(homeLocation, 15));
      marker.setPosition(homeLocation);
    }
    else if (id == R.id.menu_select)
    {
      Intent intent = new Intent();
      intent.putExtra("Latitude", marker.getPosition().latitude);
      intent.putExtra("Longitude", marker.getPosition().longitude);
      setResult(RESULT_OK, intent);
      finish();
    }
    else if (id == android.R.id.home)
    {
      setResult(RESULT_CANCELED);
      finish();
    }
    else
    {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onDestroy()
  {
    // Stop asking for a fix that has not arrived
    locationRequester.stopUpdates();
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Close the activity instead of saving its state
    this.finish();
  }

  @Override
  public void onLocationFound(Location location)
  {
    try
    {
      hasFix = true;
      currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

      // A position passed in by the caller keeps priority; the fix only recentres the map when
      // none was given.
      if (targetLocation == null)
      {
        CameraUpdate cameraMove = CameraUpdateFactory.newLatLngZoom(currentLocation, 15);
        map.moveCamera(cameraMove);
        marker.setPosition(currentLocation);
      }

      // Only the first fix is used, because updates stop here.
      locationRequester.stopUpdates();
      // Makes onPrepareOptionsMenu run again so the current-location item becomes visible.
      android.support.v4.app.ActivityCompat.invalidateOptionsMenu(this);
    }
    catch (Exception ex)
    {
      // Any failure while handling the fix is logged as a warning and is otherwise ignored.
      AppLog.log(LogLevel.Warning, ex, "LOCATION_SERVICE error");
    }
  }

  @Override
  public void onLocationFailed()
  {
    // Without a fix, currentLocation stays null, so the current-location item stays hidden.
    locationRequester.stopUpdates();
  }

  @Override
  public void onMarkerDragStart(Marker arg0)
  {
    // nothing to do
  }

  @Override
  public void onMarkerDragEnd(Marker arg0)
  {
    Log.v(TAG, "onMarkerDragEnd");

    // Copies the drag result onto the stored marker only when the dragged marker is a different
    // object; Select reads the stored marker.
    if (marker != arg0)
    {
      marker.setPosition(arg0.getPosition());
    }

  }

  @Override
  public void onMarkerDrag(Marker arg0)
  {
    // nothing to do
  }
}
