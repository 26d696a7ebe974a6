package com.renvaro.selfservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.contoso.standin.StandInServer;
import com.renvaro.business.auth.CredentialsManager;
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

    /** Fills in the sign-in screen and presses Sign in. */
    static void enter(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Signs the user in on the sign-in screen and returns the main screen it goes on to. */
    static Activity signIn(Activity login, String userName, String password) throws Exception {
        enter(login, userName, password);
        return AppDriver.next(login);
    }

    @Test
    public void aWrongOrExpiredPasswordIsRefusedOnTheSignInScreenAndAGoodOneReachesTheMainMenu() throws Exception {
        final Activity login = AppDriver.launch();
        final String refused = login.getString(R.string.login_failed);

        enter(login, "alice", "not-her-password");
        AppDriver.waitFor(() -> AppDriver.visibleText(login).contains(refused));

        // bob's own password expired in 2020
        enter(login, "bob", "Bob-Passw0rd");
        AppDriver.waitFor(() -> AppDriver.visibleText(login).contains(refused));
        assertNull(CredentialsManager.getInstance().getAccountStore().findAccount("bob"));
        assertNull(shadowOf(login).getNextStartedActivity());

        final Activity main = signIn(login, "alice", "Alice-Passw0rd");
        assertTrue(main instanceof MainActivity);
        AppDriver.waitFor(() -> AppDriver.visibleText(main).contains("Inspections"));
    }
}
