package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.renvaro.business.forms.dataitems.DataItem;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.forms.controls.gmaps.SelectLocationActivity;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class PickLocationTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aPlacePickedOnTheMapScreenIsStoredInTheFormsItems() throws Exception {
        Activity main = FormDriver.signIn();
        FormDriver.click(main, "Inspections");
        FormDriver.click(main, "Site Visit");
        FormDriver.type(main, "Customer", "Jane Doe");
        FormDriver.click(main, "Next");
        FormDriver.click(main, "Next");
        FormDriver.waitForText(main, "Site");

        tap(main.findViewById(R.id.clickable_map_fragment));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity map = AppDriver.start(request.intent);
        assertEquals(SelectLocationActivity.class, map.getClass());
        // the map screen asks for a fix and then offers to go to the current location
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(0.12);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppDriver.waitFor(() -> shadowOf(map).getOptionsMenu().findItem(R.id.menu_current_location).isVisible());
        View mapView = ((SupportMapFragment) ((SelectLocationActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.select_location_map)).getView();
        drag(mapView, 240, 400, 340);
        shadowOf(map).clickMenuItem(R.id.menu_select);
        Intent picked = shadowOf(map).getResultIntent();
        shadowOf(main).receiveResult(request.intent, shadowOf(map).getResultCode(), picked);
        FormDriver.click(main, "Next");

        assertTrue(picked.getDoubleExtra("Longitude", 0) > 0);
        assertEquals(String.valueOf(picked.getDoubleExtra("Latitude", 0)), stored("Lat"));
        assertEquals(String.valueOf(picked.getDoubleExtra("Longitude", 0)), stored("Lng"));
    }

    /** The value of the item in the task the app stored. */
    private static String stored(String item) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        for (TaskRecord task : app.getTaskManager().getAllTasks()) {
            for (DataItem data : task.getPrimaryWorkingTask().getTaskData().getDataItems()) {
                if (item.equals(data.getName()) && data.getDisplayText().length() > 0) {
                    return data.getDisplayText();
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        drag(view, 10, 10, 10);
    }

    /** Touches the view at (x, y) and lifts the finger at (toX, y), the view laid out at 480 x 800. */
    private static void drag(View view, float x, float y, float toX) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
