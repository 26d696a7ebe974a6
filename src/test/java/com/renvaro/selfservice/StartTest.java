package com.renvaro.selfservice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class StartTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void theLauncherOpensSignInUntilTheStoredCredentialsAreValidThenTheMainScreen() throws Exception {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof LoginActivity);
        AppDriver.signIn(login, "alice", "Alice-Passw0rd");

        assertTrue(AppDriver.launch() instanceof MainActivity);
    }
}
