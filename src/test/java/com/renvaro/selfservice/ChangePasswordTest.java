package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class ChangePasswordTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    /** The dialog's field with the hint. */
    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void change(Activity main, AlertDialog dialog, String current, String newPassword) throws Exception {
        AppDriver.waitFor(() -> dialog.isShowing() && field(dialog.getWindow().getDecorView(),
                main.getString(R.string.change_password_current_password)) != null);
        View view = dialog.getWindow().getDecorView();
        field(view, main.getString(R.string.change_password_current_password)).setText(current);
        field(view, main.getString(R.string.change_password_new_password)).setText(newPassword);
        field(view, main.getString(R.string.change_password_confirm_new_password)).setText(newPassword);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    @Test
    public void theUserChangesThePasswordFromTheMainMenuOnceTheCurrentOneIsRight() throws Exception {
        final Activity main = FormDriver.signIn();
        // the reference-data update after sign-in shows its progress dialogs until the menu is built
        AppDriver.waitFor(() -> AppDriver.visibleText(main).contains("Inspections"));
        shadowOf(main).clickMenuItem(R.id.menu_change_password);
        final String currentHint = main.getString(R.string.change_password_current_password);
        final AlertDialog[] shown = new AlertDialog[1];
        AppDriver.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && field(d.getWindow().getDecorView(), currentHint) != null) {
                    shown[0] = (AlertDialog) d;
                }
            }
            return shown[0] != null;
        });
        final AlertDialog dialog = shown[0];

        change(main, dialog, "not-her-password", "New-Passw0rd");
        AppDriver.waitFor(() -> dialog.isShowing());
        assertNotNull(field(dialog.getWindow().getDecorView(),
                main.getString(R.string.change_password_current_password)).getError());

        change(main, dialog, "Alice-Passw0rd", "New-Passw0rd");
        AppDriver.waitFor(() -> "New-Passw0rd".equals(server.getState().getUser("alice").getPassword()));
        AppDriver.waitFor(() -> "New-Passw0rd".equals(CredentialsManager.getInstance().getStoredPassword("alice")));
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(main.getString(R.string.change_password_password_changed),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
