package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.business.SharedStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class GpsTrackingTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aPositionOfAUserWithGpsEnabledIsRecordedAndSentInABatch() throws Exception {
        Activity main = FormDriver.signIn();
        final LocationManager locations = main.getSystemService(LocationManager.class);
        AppDriver.waitFor(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        AppDriver.waitFor(() -> "51.507400".equals(SharedStorage.Instance.getValue("GPSLatitudeDecimalDegrees")));

        // The profile's batch size (10) comes down to one position: the tracker sends what it holds
        server.getState().setUserProperty("alice", "GPSBatchSize", "1");
        AppDriver.waitFor(() -> !server.getState().getUploads().isEmpty());
        JsonNode batch = new ObjectMapper().readTree(server.getState().getUploads().get(0));
        assertEquals(1, batch.size());
        assertEquals("alice", batch.get(0).path("OperativeName").asText());
        assertEquals(51.5074, batch.get(0).path("Latitude").asDouble(), 1e-6);
        assertEquals("000\u00b007'40.0800\"W", batch.get(0).path("LongitudeText").asText());
    }
}
