package com.renvaro.forms.controls.gmaps;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.renvaro.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The full-screen map of the location picker: it opens on the given location, the marker is dragged to the place
 * wanted, and "Select" returns that place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SelectLocationActivityTest
{
    @Test
    public void draggedMarkerPositionIsReturned()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)
                .putExtra("Latitude", 51.5).putExtra("Longitude", -0.12).putExtra("TitleRef", "Site");
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();

        View map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.select_location_map)).getView();
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 400));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 290, 400));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 340, 400));

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_select);

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(51.5, result.getDoubleExtra("Latitude", 0), 1e-6);
        assertTrue(result.getDoubleExtra("Longitude", 0) > -0.12);
        assertTrue(activity.isFinishing());
    }

    private static MotionEvent touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
