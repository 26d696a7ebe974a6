package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.contoso.standin.StandInState.ReceivedEvent;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class ChangeDetailsTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void detailsAndTenancyChangesAreFilledInOnTheirScreensAndSent() throws Exception {
        Activity main = FormDriver.signIn();
        FormDriver.waitForText(main, "Inspections");

        // Offline, the finished form waits to be sent; opened again, the form starts anew
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        AppDriver.setNetwork(main, null);
        shadowOf(main).clickMenuItem(R.id.menu_change_details);
        Activity details = AppDriver.next(main);
        FormDriver.type(details, "Email", "alice@home.example");
        FormDriver.click(details, "Finish");
        FormDriver.answerDialog(FormDriver.OK);
        AppDriver.waitFor(details::isFinishing);
        shadowOf(main).clickMenuItem(R.id.menu_change_details);
        Activity again = AppDriver.next(main);
        assertEquals("", FormDriver.field(again, "Email").getText().toString());
        again.finish();
        AppDriver.setNetwork(main, network);
        assertTrue(completion("Change Details").contains("alice@home.example"));

        shadowOf(main).clickMenuItem(R.id.menu_change_tenancy);
        Activity tenancy = AppDriver.next(main);
        FormDriver.type(tenancy, "New address", "4 Oak Road");
        FormDriver.click(tenancy, "Finish");
        FormDriver.answerDialog(FormDriver.OK);
        AppDriver.waitFor(tenancy::isFinishing);
        assertTrue(completion("Change Tenancy").contains("4 Oak Road"));
    }

    /** The content of the form's completion event the server received. */
    private String completion(String formName) throws Exception {
        final ReceivedEvent[] found = new ReceivedEvent[1];
        AppDriver.waitFor(() -> {
            for (ReceivedEvent event : server.getState().getEvents()) {
                if ((formName + ".TaskComplete").equals(event.getMessageName()) && event.isCompletion()) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0].getContentAsString();
    }
}
