package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.contoso.standin.StandInState.ReceivedEvent;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class RegistrationTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void registrationAndForgotPasswordAreSentToTheRegistrationServiceBeforeSignIn() throws Exception {
        // a user who signed in once (the reference data is updated) and then logged out
        Activity main = FormDriver.signIn();
        FormDriver.waitForText(main, "Inspections");
        shadowOf(main).clickMenuItem(R.id.menu_log_out);
        Activity login = AppDriver.next(main);

        login.findViewById(R.id.login_registration_button).performClick();
        Activity registration = AppDriver.next(login);
        FormDriver.type(registration, "Full name", "Jane Doe");
        FormDriver.type(registration, "Email", "jane@contoso.example");
        FormDriver.click(registration, "Register");
        FormDriver.waitForText(registration, "Registration sent");
        assertEquals("Jane Doe", sent("Registration.Register").split("FullName\"[^>]*>")[1].split("<")[0]);

        login.findViewById(R.id.login_forgot_password_button).performClick();
        Activity forgotPassword = AppDriver.next(login);
        FormDriver.type(forgotPassword, "User name", "alice");
        FormDriver.click(forgotPassword, "Reset my password");
        FormDriver.waitForText(forgotPassword, "Request sent");
        assertTrue(sent("Forgot Password.ResetPassword").contains(">alice<"));
    }

    /** The content of the request the Registration service received under the name, without a user. */
    private String sent(String messageName) throws Exception {
        final ReceivedEvent[] found = new ReceivedEvent[1];
        AppDriver.waitFor(() -> {
            for (ReceivedEvent event : server.getState().getEvents()) {
                if (messageName.equals(event.getMessageName())) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        assertEquals("Registration", found[0].getService());
        assertNull(found[0].getUserName());
        return found[0].getContentAsString();
    }
}
