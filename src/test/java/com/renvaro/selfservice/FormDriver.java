package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Finds and works the controls of the app's screens the way a user does: buttons by their text, fields by their
 * caption, the dialog on show.
 */
public final class FormDriver {

    private FormDriver() {
    }

    /** Signs the sample user alice in from the launcher and returns the main screen. */
    public static Activity signIn() throws Exception {
        return AppDriver.signIn(AppDriver.launch(), "alice", "Alice-Passw0rd");
    }

    /** The shown view of the type with the text, or null. */
    public static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the view with the text to show and the screen to settle, as a user does, then clicks it. */
    public static void click(final Activity activity, final String text) throws Exception {
        waitForText(activity, text);
        settle();
        find(activity.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    /** Lets the screen's background work and the main looper run for a moment. */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 300;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the text to show on the screen. */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        AppDriver.waitFor(() -> find(activity.getWindow().getDecorView(), TextView.class, text) != null);
    }

    /** The text box beside the caption. */
    public static EditText field(final Activity activity, String caption) throws Exception {
        waitForText(activity, caption);
        ViewGroup row = (ViewGroup) find(activity.getWindow().getDecorView(), TextView.class, caption).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof EditText) {
                return (EditText) row.getChildAt(i);
            }
        }
        throw new AssertionError("No text box beside " + caption);
    }

    /** Types the text into the box beside the caption. */
    public static void type(Activity activity, String caption, String text) throws Exception {
        field(activity, caption).setText(text);
        AppDriver.waitFor(() -> true);
    }

    /** Waits for a dialog to show and returns its message. */
    public static String dialogMessage() throws Exception {
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Presses the dialog's button (DialogInterface.BUTTON_POSITIVE...) */
    public static void answerDialog(int which) throws Exception {
        dialogMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        AppDriver.waitFor(() -> !dialog.isShowing());
    }

    public static final int OK = DialogInterface.BUTTON_POSITIVE;
}
