package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvaro.business.settings.Settings;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class DeviceSettingsTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void afterSignInTheServersAutoLogOutSettingsAreProvisionedWhereTheAppReadsThem() throws Exception {
        Activity main = FormDriver.signIn();
        String enabled = main.getString(R.string.pref_key_security_autoLogoutEnabled);
        String period = main.getString(R.string.pref_key_security_autoLogoutPeriod);
        Settings settings = Settings.getInstance();

        assertTrue(settings.getBoolean2(enabled, false));
        assertEquals(30, settings.getInt2(period, -1));
        assertTrue(settings.isProvisioned(enabled) && settings.isProvisioned(period));
        // the app's provisioning policy takes the auto log-out settings only
        assertFalse(settings.isProvisioned("KeepAliveHttps"));
    }
}
