package com.renvaro.forms.controls.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.resources.R;

/**
 * Message boxes and progress dialogs shown by form controls and elements.
 */
public final class DialogUtils
{
    /** The kind of message, which chooses the dialog's icon. */
    public enum AlertStyle
    {
        Error,
        Exclamation
    }

    private DialogUtils()
    {
    }

    public static String getErrorTitle(Context context)
    {
        return context.getString(R.string.dialog_title_error);
    }

    /**
     * Shows a message box with an OK button. Callers may be on any thread: the dialog is shown on the main thread.
     *
     * @param style the icon to show, or null for none
     */
    public static void showAlertDialog(final Context context, final String message, final String title,
            final AlertStyle style)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_ok_button_text, null);
                if (style != null)
                {
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                }
                builder.show();
            }
        });
    }

    /**
     * Shows an indeterminate progress dialog; the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message)
    {
        return ProgressDialog.show(context, title, message, true);
    }
}
