package com.renvaro.business;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.common.FileUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LocationTrackerServiceTest {
    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();
    private ServiceController<LocationTrackerService> tracker;

    @Before
    public void setUp() throws Exception {
        Intent start = new Intent(AppContext.getContext(), LocationTrackerService.class).putExtra("GPSBatchSize", "2");
        tracker = Robolectric.buildService(LocationTrackerService.class, start).create();
    }

    @After
    public void tearDown() throws Exception {
        try {
            tracker.destroy();
        } catch (UnsupportedOperationException ex) {
            // SDK 35 refuses the GpsStatus listener calls the app was written with (apps targeting 31 and above)
        }
    }

    @Test
    public void positionsAreHeldOnTheDeviceUntilABatchIsFullThenSentTogether() throws Exception {
        final File held = new File(AppContext.getDataDirectory(), "GPSPluginData.xml");
        tracker.startCommand(0, 1);
        moveTo(51.5, 1000L);
        // Each start runs the tracker's batching at once (as its timer does every few minutes)
        tracker.startCommand(0, 2);
        assertTrue(StandInSession.waitFor(() -> held.exists() && FileUtils.readLines(held).size() == 1));
        assertTrue(session.getServer().getState().getUploads().isEmpty());

        moveTo(52.5, 2000L);
        tracker.startCommand(0, 3);

        assertTrue(StandInSession.waitFor(() -> session.getServer().getState().getUploads().size() == 1));
        JsonNode batch = new ObjectMapper().readTree(session.getServer().getState().getUploads().get(0));
        assertEquals(2, batch.size());
        assertEquals(51.5, batch.get(0).path("Latitude").asDouble(), 1e-6);
        assertEquals(52.5, batch.get(1).path("Latitude").asDouble(), 1e-6);
        assertTrue(StandInSession.waitFor(() -> FileUtils.readLines(held).isEmpty()));

        // The last fix is held again for the next batch, but only once however often the tracker polls without a newer one
        tracker.startCommand(0, 4);
        assertTrue(StandInSession.waitFor(() -> FileUtils.readLines(held).size() == 1));
        final long saved = held.lastModified();
        tracker.startCommand(0, 5);
        assertTrue(StandInSession.waitFor(() -> held.lastModified() != saved));
        moveTo(53.5, 3000L);
        tracker.startCommand(0, 6);
        assertTrue(StandInSession.waitFor(() -> session.getServer().getState().getUploads().size() == 2));
        batch = new ObjectMapper().readTree(session.getServer().getState().getUploads().get(1));
        assertEquals(52.5, batch.get(0).path("Latitude").asDouble(), 1e-6);
        assertEquals(53.5, batch.get(1).path("Latitude").asDouble(), 1e-6);
    }

    private static void moveTo(double latitude, long time) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.1);
        location.setTime(time);
        shadowOf((LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
