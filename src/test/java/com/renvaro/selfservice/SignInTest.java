package com.renvaro.selfservice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.contoso.standin.StandInServer;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class SignInTest {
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
    public void aSampleUserSignsInFromTheLauncherAndReachesTheMainMenu() throws Exception {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.login_user_name)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("Alice-Passw0rd");
        login.findViewById(R.id.login_button).performClick();

        final Activity main = AppDriver.next(login);
        assertTrue(main instanceof MainActivity);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try { AppDriver.waitFor(() -> AppDriver.visibleText(main).contains("Inspections")); } finally { System.out.println("SCREEN: " + AppDriver.visibleText(main)); }
    }
}
