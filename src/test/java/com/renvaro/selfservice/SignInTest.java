package com.renvaro.selfservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class SignInTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aWrongOrExpiredPasswordIsRefusedOnTheSignInScreenAndAGoodOneReachesTheMainMenu() throws Exception {
        final Activity login = AppDriver.launch();
        final String refused = login.getString(R.string.login_failed);

        AppDriver.enter(login, "alice", "not-her-password");
        AppDriver.waitFor(() -> AppDriver.visibleText(login).contains(refused));

        // bob's own password expired in 2020
        AppDriver.enter(login, "bob", "Bob-Passw0rd");
        AppDriver.waitFor(() -> AppDriver.visibleText(login).contains(refused));
        assertNull(CredentialsManager.getInstance().getAccountStore().findAccount("bob"));
        assertNull(shadowOf(login).getNextStartedActivity());

        final Activity main = AppDriver.signIn(login, "alice", "Alice-Passw0rd");
        assertTrue(main instanceof MainActivity);
        AppDriver.waitFor(() -> AppDriver.visibleText(main).contains("Inspections"));
    }
}
