package com.renvaro.business.settings;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvaro.business.tasks.StandInSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DeviceSettingsLoaderTest {
    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Test
    public void serverProvisionedSettingsAreAppliedAndCannotBeChangedOnTheDevice() {
        Settings settings = Settings.getInstance();
        settings.setString("KeepAliveHttps", "false");

        settings.applyProvisionedSettings();

        assertTrue(Settings.Defaults.isKeepAliveHttps());
        assertEquals(Boolean.FALSE, Settings.Defaults.getCrashReportsEnabled());
        assertTrue(settings.isProvisioned("KeepAliveHttps"));

        settings.setString("KeepAliveHttps", "false");
        assertTrue(Settings.Defaults.isKeepAliveHttps());
    }
}
