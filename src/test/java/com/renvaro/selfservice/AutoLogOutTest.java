package com.renvaro.selfservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class AutoLogOutTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aUserBackAfterTheServersInactivityPeriodIsLoggedOutAndAskedToSignIn() throws Exception {
        FormDriver.signIn();

        // the sample server's device settings log out after 30 minutes without the app: 31 minutes pass
        Settings.getInstance().setLong("LastLackOfActivities",
                Settings.getInstance().getLong2("LastLackOfActivities", 0L) - Duration.ofMinutes(31).toMillis());
        Activity main = AppDriver.launch();

        assertTrue(main instanceof MainActivity);
        assertTrue(AppDriver.next(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        AppDriver.waitFor(() -> !CredentialsManager.getInstance().isAccountSaved());
    }

    @Test
    public void aUserWhoLeavesAfterALongSessionAndComesBackAtOnceStaysSignedIn() throws Exception {
        MainActivity main = (MainActivity) FormDriver.signIn();

        // 31 minutes in the app, then away for a moment
        Settings.getInstance().setLong("LastLackOfActivities",
                Settings.getInstance().getLong2("LastLackOfActivities", 0L) - Duration.ofMinutes(31).toMillis());
        main.onPause();
        main.onResume();
        FormDriver.settle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(CredentialsManager.getInstance().isAccountSaved());
    }
}
