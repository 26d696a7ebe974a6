/*
 * Shows a three-field change-password dialog, checks the input on the UI thread, then changes the
 * password on a background task. The constructor builds the masked fields and the dialog, and
 * shows it at once. Once shown, an OnShowListener wires the OK button to validateAndChange, which
 * keeps the dialog open on bad input. On valid input it starts ChangePasswordTask, which gets a
 * token with the current password, calls the identity service, updates the stored session, and
 * reports the outcome in an alert. The cancelled flag, progressDialog and lastException are shared
 * between the dialog callbacks and the task.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.logging.LogLevel;

import java.security.GeneralSecurityException;

/**
 * Listens to its own dialog so that cancelling sets the flag that makes validateAndChange do
 * nothing.
 */
public class ChangePasswordDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private final Activity activity;
    private final EditText currentPasswordField;
    private final EditText newPasswordField;
    private final EditText confirmPasswordField;
    private final AlertDialog dialog;
    /**
     * Created just before the task starts and dismissed in showResult when it finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread when changePassword fails and read in showResult to pick
     * the error text; it is never cleared between attempts.
     */
    private Exception lastException;
    /**
     * Boxed, so it must hold a value before validateAndChange unboxes it; show sets it to false,
     * and the Cancel button or a cancel event sets it to true.
     */
    private Boolean cancelled;

    /**
     * Building the dialog also shows it, so callers don't need to call show; it touches views and
     * must run on the UI thread.
     */
    ChangePasswordDialog(Activity activity) {
        this.activity = activity;

        this.currentPasswordField = new EditText(activity);
        this.currentPasswordField.setHint(R.string.change_password_current_password);
        this.currentPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Masking comes from this transformation method, which draws typed characters as dots.
        this.currentPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.currentPasswordField.setPadding(25, 25, 25, 25);
        LinearLayout.LayoutParams currentPasswordFieldLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        currentPasswordFieldLayoutParams.setMargins(25, 25, 25, 25);
        this.currentPasswordField.setLayoutParams(currentPasswordFieldLayoutParams);

        this.newPasswordField = new EditText(activity);
        this.newPasswordField.setHint(R.string.change_password_new_password);
        this.newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.newPasswordField.setPadding(25, 25, 25, 25);
        LinearLayout.LayoutParams newPasswordFieldLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top margin is zero because the field above already leaves 25 below it; the confirm field
        // also drops its bottom margin, so the three fields stack with even 25-pixel gaps.
        newPasswordFieldLayoutParams.setMargins(25, 0, 25, 25);
        this.newPasswordField.setLayoutParams(newPasswordFieldLayoutParams);

        this.confirmPasswordField = new EditText(activity);
        this.confirmPasswordField.setHint(R.string.change_password_confirm_new_password);
        this.confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.confirmPasswordField.setPadding(25, 25, 25, 25);
        LinearLayout.LayoutParams confirmPasswordFieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        confirmPasswordFieldParams.setMargins(25, 0, 25, 0);
        this.confirmPasswordField.setLayoutParams(confirmPasswordFieldParams);

        // Must run after the three fields exist, since createDialog adds them to its container.
        dialog = createDialog(activity);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);

        // Buttons only exist once the dialog is shown, so the click handler is attached here.
        // Replacing the button's listener stops the OK click from closing the dialog
        // automatically, which keeps it open while input is invalid.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // The neutral button is the one createDialog gave a null listener, so this handler
                // is the only thing it runs.
                Button passwordChangeButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                passwordChangeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        validateAndChange(dialogInterface);
                    }
                });
            }
        });

        show();
    }

    /**
     * Stacks the fields vertically under a title, with an OK button wired later in onShow and a
     * Cancel button that marks the dialog cancelled before it closes itself.
     */
    private AlertDialog createDialog(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(this.currentPasswordField);
        container.addView(this.newPasswordField);
        container.addView(this.confirmPasswordField);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.change_password_change_password)
                .setView(container)
                .setNeutralButton(
                        R.string.dialog_ok_button_text
                        , null)
                .setNegativeButton(
                        R.string.dialog_cancel_button_text
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ChangePasswordDialog.this.cancelled = true;
                            }
                        }).create();

        return dialog;
    }

    /**
     * Resetting the flag before showing lets later OK clicks proceed, even after an earlier
     * cancel.
     */
    public void show() {
        this.cancelled = false;
        this.dialog.show();
    }

    /**
     * Runs every check instead of stopping at the first, so each bad field gets its own error
     * text. focusView ends on the last failing field in check order (current, confirm, new). For
     * example, a wrong current password plus an empty new password marks both fields, and focus
     * goes to the new-password field.
     */
    public void validateAndChange(DialogInterface dialogInterface) {
        if (!this.cancelled) {

            View focusView = null;
            boolean cancel = false;

            // Matches against the password the Application last stored, using an exact,
            // case-sensitive comparison.
            String storedPassword = ((Application)activity.getApplication()).getLastUserPassword();
            if (!storedPassword.equals(this.currentPasswordField.getText().toString())) {
                this.currentPasswordField.setError(activity.getString(R.string.error_incorrect_password));
                focusView = this.currentPasswordField;
                cancel = true;
            }

            // The else-if gives the confirm field at most one message: "required" takes priority
            // over "do not match".
            if (TextUtils.isEmpty(this.confirmPasswordField.getText().toString())) {
                this.confirmPasswordField.setError(activity.getString(R.string.error_field_required));
                focusView = this.confirmPasswordField;
                cancel = true;
            } else if (!this.newPasswordField.getText().toString().equals(this.confirmPasswordField.getText().toString())) {
                this.confirmPasswordField.setError(activity.getString(R.string.error_passwords_do_not_match));
                focusView = this.confirmPasswordField;
                cancel = true;
            }
            // Checked last, so its focus wins. An empty new password with a filled confirm field
            // also shows a mismatch on the confirm field.
            if (TextUtils.isEmpty(this.newPasswordField.getText().toString())) {
                this.newPasswordField.setError(activity.getString(R.string.error_field_required));
                focusView = this.newPasswordField;
                cancel = true;
            }

            // Every branch that sets cancel also sets focusView, so it is non-null here.
            if (cancel)
            {
                // The dialog is still visible; show only resets the cancelled flag and keeps it
                // up.
                show();
                focusView.requestFocus();
            }
            else
            {
                // Indeterminate, with an empty title; showResult dismisses it.
                progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.processing), true);
                // The dialog is passed along so the task can close it only after a successful
                // change.
                ChangePasswordTask task = new ChangePasswordTask(dialogInterface);
                task.execute(newPasswordField.getText().toString());
            }
        }
    }

    /**
     * Dismissal needs no handling; only cancellation changes state.
     */
    public void onDismiss(DialogInterface dialogInterface) {
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.cancelled = true;
    }

    /**
     * Inner task that uses the outer dialog's fields; onPreExecute and onPostExecute run on the UI
     * thread and doInBackground on a worker thread.
     */
    public class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {

        private String passwordText;
        private DialogInterface callerDialog;

        public ChangePasswordTask(DialogInterface callerDialog)
        {
            this.callerDialog = callerDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background work starts, so the worker never touches
            // the view.
            this.passwordText = newPasswordField.getText().toString();
        }

        @Override
        protected Boolean doInBackground(String... newPassword) {
            return changePassword(newPassword);
        }

        /**
         * Returns true only if every step up to the end of the outer try succeeds. Any exception
         * escaping it is logged, stored in lastException, and yields false.
         */
        protected Boolean changePassword(String... newPassword){
            boolean successful = false;
            try {
                String userName = ((Application) activity.getApplication()).getLastUserName();
                // The first service is built with an empty token because no token exists until
                // getToken returns.
                IdentityService identityService = ((Application) activity.getApplication()).createIdentityService(userName, "");
                String currentPassword = ((Application) activity.getApplication()).getLastUserPassword();
                String currentToken = identityService.getToken(userName, currentPassword);

                // Rebuilt with the token so the following change call is made as the authenticated
                // user.
                identityService = ((Application) activity.getApplication()).createIdentityService(userName, currentToken);

                identityService.changePassword(userName, currentPassword, this.passwordText);

                // Update the stored credentials
                AuthSession authSession = CredentialsManager.getInstance().getCurrentCredentials();

                // A security failure while updating the local session is only printed, so the
                // result stays true once the server-side change has gone through.
                try {
                    authSession.setPassword(this.passwordText);
                    authSession.updateAuthToken(currentToken);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

                successful = true;
            }
            catch(Exception ex) {
                AppLog.log(LogLevel.Error, ex);
                lastException = ex;
            }
            return successful;
        }

        /**
         * Runs on the UI thread via onPostExecute. It resolves either a string resource id or a
         * text message sent by the service, then shows it in an alert.
         */
        protected void showResult(Boolean hasSubmitted) {

            progressDialog.dismiss();
            // Only a placeholder: every branch below sets either id or message before id is used.
            int id = -1;
            String message = null;

            if (hasSubmitted) {

                id = R.string.change_password_password_changed;

                if(this.callerDialog != null) {
                    this.callerDialog.dismiss();
                }
            }
            else {

                // These instanceof tests decide the message in order. Anything matching neither,
                // including a null lastException, gets the connection error.
                if (lastException instanceof ServiceFaultException) {
                    com.renvaro.services.ServiceFaultException serviceFaultException = (com.renvaro.services.ServiceFaultException) lastException;
                    if (serviceFaultException.getFault().getCode() == 54021 && serviceFaultException.getMessage() != null) {
                        // Show the message sent by the service for this fault code
                        message = serviceFaultException.getMessage();
                    } else {
                        id = R.string.system_error;
                    }
                } else if (lastException instanceof com.renvaro.services.FaultException) {
                    id = R.string.system_error;
                } else {
                    id = R.string.connection_error_without_data;
                }
            }

            // Stays null unless the service's own text was chosen above.
            if (message == null) {
                message = activity.getResources().getString(id);
            }

            // Built on a themed context and made non-cancelable, so the user must tap OK to close
            // it.
            ContextThemeWrapper cw = new ContextThemeWrapper( activity , R.style.AlertDialogCustom );
            AlertDialog.Builder adb = new AlertDialog.Builder(cw);
            adb.setMessage(message).setPositiveButton(R.string.dialog_ok_button_text, null).setCancelable(false);
            adb.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }
    }

}
