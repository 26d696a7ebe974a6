package com.renvaro.business.settings;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.contoso.standin.StandInServer;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.business.tasks.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DeviceSettingsLoaderTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.startServer(null);
        StandInSession.configure(server);
        StandInSession.signIn("alice", "Alice-Passw0rd");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        StandInSession.release();
    }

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
