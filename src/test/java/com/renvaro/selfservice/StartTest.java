package com.renvaro.selfservice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.contoso.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowServiceHost.reset();
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherOpensSignInUntilTheStoredCredentialsAreValidThenTheMainScreen() throws Exception {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof LoginActivity);
        SignInTest.signIn(login, "alice", "Alice-Passw0rd");

        assertTrue(AppDriver.launch() instanceof MainActivity);
    }
}
