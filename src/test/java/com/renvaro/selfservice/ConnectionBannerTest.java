package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class ConnectionBannerTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    private static boolean shows(TextView banner, String text) {
        return banner.getVisibility() == View.VISIBLE && banner.getText().toString().equals(text);
    }

    @Test
    public void theMainScreenShowsWhyTheAppIsOfflineAndNoBannerWhileOnline() throws Exception {
        final Activity main = FormDriver.signIn();
        final TextView banner = (TextView) main.findViewById(R.id.connection_banner);
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        AppDriver.setNetwork(main, null);
        AppDriver.waitFor(() -> shows(banner, main.getString(R.string.connection_state_banner_no_network)));
        AppDriver.setNetwork(main, network);
        AppDriver.waitFor(() -> banner.getVisibility() == View.GONE);

        // an administrator changes the password and the tokens the app holds run out: signing in again fails
        server.getState().getUser("alice").setPassword("Changed-Passw0rd");
        server.getState().expireTokens();
        server.getState().queueNotification("alice", "Test");
        AppDriver.waitFor(() -> shows(banner, main.getString(R.string.connection_state_banner_missing_creds)));
    }
}
