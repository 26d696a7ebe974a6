/*
 * Form control that lets the user pick a latitude and longitude and previews the point as a marker
 * on a small embedded map. The point can come from four sources: the current-location button, the
 * predefined-location button, the full picker activity, and the public setters. The button fetch
 * reports back through the inner callback, the predefined button reads the LocationProvider under
 * the key "Predefined", and the picker activity returns through onActivityResult with request code
 * 1. Every source writes the shared latitude and longitude fields and reaches updateMarker, which
 * draws nothing until show has created the map. The fetch, predefined and picker sources also call
 * notifyValueChanged; the plain setters do not.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaro.resources.R;
import com.renvaro.forms.controls.gmaps.ClickableMapFragment;
import com.renvaro.forms.controls.gmaps.LocationCallback;
import com.renvaro.forms.controls.gmaps.LocationFetcher;
import com.renvaro.forms.controls.gmaps.MapClickListener;
import com.renvaro.forms.controls.gmaps.SelectLocationActivity;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.formelements.utils.LocationProvider;
import com.renvaro.forms.navigation.NavigationView;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationPickerControl extends LabelControl
    implements ActivityResultElement, MapClickListener
{
    /**
     * Receives the outcome of one location fetch. progressDialog is null for silent background
     * refreshes, and openMap decides whether a successful fix goes straight on to the picker
     * activity.
     */
    private class LocationFetchCallback
            implements LocationCallback {
        private ProgressDialog progressDialog;
        private boolean openMap;

        LocationFetchCallback(ProgressDialog progressDialog, boolean openMap) {
            this.progressDialog = progressDialog;
            this.openMap = openMap;
        }
        @Override
        public void onLocationFailed(){
            final FragmentActivity fragmentActivity = getFragmentActivity();
            // If the activity check fails, the result is dropped with a warning, since the dialog
            // and toast below need a live activity.
            if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
                AppLog.log(LogLevel.Warning,
                        "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            } else {
                Log.v(LOG_TAG, "Fetch failed");
                // With no dialog, which is the background refresh path, a failure is silent and no
                // toast is shown.
                if (progressDialog != null) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(fragmentActivity, "Couldn't find current location", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        @Override
        public void onLocationFound(final Location location) {
            final FragmentActivity fragmentActivity = getFragmentActivity();
            if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
                AppLog.log(LogLevel.Warning,
                        "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            } else {
                Log.v(LOG_TAG, "Fetch success");
                // Coordinates are written on the callback's thread before the UI work is posted,
                // so updateMarker on the UI thread sees the new values.
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(LOG_TAG, "Updating UI thread after location found");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        updateMarker();

                        // openMap is the click-opens-map flag captured when the fetch began, so
                        // changing the flag during a fetch does not affect that fetch.
                        if (openMap) {
                            onMapClicked();
                        }
                    }
                });
                // Runs right after posting, not inside the runnable, so listeners may hear of the
                // change before the marker is redrawn.
                notifyValueChanged();
            }
        }
    }

    private static final String LOG_TAG = LocationPickerControl.class.getSimpleName();
    private String elementId;

    /**
     * Stays null until show attaches the map fragment.
     */
    private GoogleMap map;
    private Marker marker;
    /**
     * Boxed so that null means no point chosen yet; the coordinates are only used when both are
     * non-null.
     */
    private Double latitude = null;
    private Double longitude = null;
    private LocationProvider locationProvider;
    private String markerTitle = null;
    private Handler handler;
    private Button currentLocationButton;
    private Button predefLocationButton;
    /**
     * When true, a successful current-location fetch also opens the picker activity, so the
     * fetched point can be adjusted.
     */
    private boolean clickingCurrentOpensMap = false;
    private boolean clickingPredefOpensMap = false;

    public LocationPickerControl(Fragment cFragment) {
        super(cFragment);
    }

    public void setLocationProvider(LocationProvider provider){
        locationProvider = provider;
    }

    public Geocoder getGeocoder() {
        return new Geocoder(getFragmentActivity());
    }

    @Override
    protected View createView(Context context) {
        // Created on the thread that builds the view and later passed to the fetch started by
        // tryAndUpdateToCurrentLocation.
        handler = new Handler();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.element_gps, null);
        setLabelView((TextView) layout.findViewById(R.id.element_label));
        currentLocationButton = (Button) layout.findViewById(R.id.button_here);
        predefLocationButton = (Button) layout.findViewById(R.id.button_home);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchCurrentLocation(view);
            }
        });
        predefLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPredefinedLocation(view);
            }
        });
        return layout;
    }

    @Override
    public void onMapClicked(){
        FragmentActivity fragmentActivity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
        } else {
            Intent intent = new Intent(fragmentActivity, SelectLocationActivity.class);
            // The picker is pre-filled only when both coordinates exist; the title extra is always
            // sent, even when it is null.
            if (latitude != null && longitude != null) {
                intent.putExtra("Latitude", latitude);
                intent.putExtra("Longitude", longitude);
            }
            // The request code 1 used here must match the check in onActivityResult, or the picked
            // point is ignored.
            intent.putExtra("TitleRef", markerTitle);
            ((NavigationView) getFragment()).startControlActivity(this, intent, 1);
        }
    }

    private void applyPredefinedLocation(View view) {
        // A missing provider or a null location leaves the stored point, the marker and the
        // listeners untouched.
        if (locationProvider != null) {
            double[] location = locationProvider.getLocation("Predefined");
            if (location != null) {
                // The provider's array is read as index 0 for latitude and index 1 for longitude.
                latitude = location[0];
                longitude = location[1];
                updateMarker();
                notifyValueChanged();

                if (clickingPredefOpensMap) {
                    onMapClicked();
                }
            }
        }
    }

    private void fetchCurrentLocation(View view) {
        FragmentActivity fragmentActivity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
        } else {
            // The dialog is handed to the callback, which dismisses it on both success and
            // failure.
            ProgressDialog progressDialog = DialogUtils.showProgressDialog(fragmentActivity,
                    "Please Wait", "Getting current location...");
            Log.v(LOG_TAG, "Created progress dialog");
            // The open-map flag is copied now, so the callback uses the value that was set at
            // click time.
            LocationFetchCallback callback = new LocationFetchCallback(progressDialog, clickingCurrentOpensMap);
            Handler handler1 = new Handler();

            Log.v(LOG_TAG, "Starting location fetch thread");
            LocationFetcher.fetchLocation(fragmentActivity, handler1, callback, 10000L);
            Log.v(LOG_TAG, "Started location fetch thread");
        }
    }

    @Override
    protected View getContentView() {
        return getRootView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 that carries data is applied, so a cancelled picker
        // keeps the previous point.
        if (requestCode == 1 && data != null && resultCode == Activity.RESULT_OK) {
            // getDoubleExtra returns Double.MAX_VALUE when an extra is absent, so a result missing
            // either coordinate is ignored rather than stored.
            double latitude = data.getDoubleExtra("Latitude", Double.MAX_VALUE);
            double longitude = data.getDoubleExtra("Longitude", Double.MAX_VALUE);
            if (latitude != Double.MAX_VALUE && longitude != Double.MAX_VALUE) {
                this.longitude = longitude;
                this.latitude = latitude;
                updateMarker();
                notifyValueChanged();
            }
        }
    }

    public void setPredefLocationButtonVisible(boolean visible){
        // GONE also frees the button's space in the layout.
        predefLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public void setCurrentLocationButtonVisible(boolean visible) {
        currentLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public void setPredefLocationButtonText(String text){
        predefLocationButton.setText(text);
    }
    public void setCurrentLocationButtonText(String text){
        currentLocationButton.setText(text);
    }
    public void setDescriptionCaption(String newCaption){

    }
    public void setMarkerTitle(String title){
        // The marker is redrawn so the new title shows at once; the title is also sent to the
        // picker activity.
        markerTitle = title;
        updateMarker();
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
        // Redraws only when both coordinates are set. From an empty state, setting latitude and
        // then longitude draws a single marker, on the second call.
        if (map != null && this.latitude != null && this.longitude != null) {
            updateMarker();
        }
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
        if (map != null && this.latitude != null && this.longitude != null) {
            updateMarker();
        }
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Synchronized so two callers cannot interleave the remove and add steps. It drops any old
     * marker, adds one at the stored point with the optional title, and animates the camera there
     * at zoom 15.
     */
    private synchronized void updateMarker() {
        if (latitude != null && longitude != null && map != null) {
            if (marker != null) {
                // The old marker is removed first, so the map shows at most the one marker this
                // method added.
                marker.remove();
                marker = null;
            }

            MarkerOptions marker1 = new MarkerOptions();
            LatLng latLng = new LatLng(latitude, longitude);
            marker1.position(latLng);
            marker1.icon(BitmapDescriptorFactory.defaultMarker());

            if (markerTitle != null) {
                marker1.title(markerTitle);
            }

            marker = map.addMarker(marker1);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            map.animateCamera(update);
        }
    }

    @Override
    public String getElementId(){
        return this.elementId;
    }

    public void setElementId(String elementId){
        this.elementId = elementId;
    }

    public void setClickingCurrentLocationOpensMap(boolean clickingCurrentLocationOpensMap){
        this.clickingCurrentOpensMap = clickingCurrentLocationOpensMap;
    }

    public void setClickingPredefLocationOpensMap(boolean clickingPredefLocationOpensMap){
        this.clickingPredefOpensMap = clickingPredefLocationOpensMap;
    }
    @Override
    public void show(){
        // The map fragment is built only on the first show; later calls reuse the map.
        if (map == null) {
            ClickableMapFragment mapFragment = new ClickableMapFragment();
            getFragment().getFragmentManager().beginTransaction().replace(R.id.clickable_map_fragment, mapFragment).commit();
            // Runs the replace at once so the fragment is attached before getMap is called on it.
            getFragment().getFragmentManager().executePendingTransactions();
            // Taps on the preview come back to onMapClicked, which opens the picker activity.
            mapFragment.setMapClickListener(this);

            map = mapFragment.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            // With all gestures off, the embedded map is a fixed preview.
            map.getUiSettings().setAllGesturesEnabled(false);

            // A point that was set before the map existed is drawn now.
            if (latitude != null && longitude != null) {
                updateMarker();
            }
        }
        super.show();
    }

    /**
     * Starts a fetch on a new thread with no dialog and with openMap false, so a fix updates the
     * marker and notifies listeners but never opens the picker.
     */
    public synchronized void tryAndUpdateToCurrentLocation() {
        final FragmentActivity fragmentActivity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
        } else {
            Log.v(LOG_TAG, "Trying to update location");

            new Thread() {
                @Override
                public void run() {
                    LocationFetchCallback cb = new LocationFetchCallback((ProgressDialog) null, false);
                    LocationFetcher.fetchLocation(fragmentActivity, handler, cb, 10000L);
                }
            }.start();
        }
    }
}
