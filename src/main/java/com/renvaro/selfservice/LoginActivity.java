package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.business.AuthResult;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.AuthTask;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.selfservice.centralbeds.R;

/**
 * Signs the user in with a user name and password through the auth classes, and opens the Registration and
 * Forgot Password forms, which are filled in before sign-in.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText userNameField;
    private EditText passwordField;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // No user is signed in here: as on start, missing credentials don't take the app offline (Registration)
        RemoteConnectionState.getInstance().setIgnoreCredentials(true);

        userNameField = (EditText) findViewById(R.id.login_user_name);
        passwordField = (EditText) findViewById(R.id.login_password);
        errorView = (TextView) findViewById(R.id.login_error);
        userNameField.setText(((Application) getApplication()).getLastUserName());

        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_registration_button).setOnClickListener(this);
        findViewById(R.id.login_forgot_password_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            errorView.setVisibility(View.GONE);
            new Thread(new LoginTask(userNameField.getText().toString(), passwordField.getText().toString())).start();
        } else {
            int form = view.getId() == R.id.login_registration_button ? R.string.registration_form : R.string.forgot_password_form;
            Intent intent = new Intent(this, ViewerActivity.class);
            intent.putExtra("FormType", getString(form));
            startActivity(intent);
        }
    }

    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorView.setText(message);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private class LoginTask extends AuthTask implements AuthSession.AuthSessionCallback {

        LoginTask(String userName, String password) {
            super(LoginActivity.this, userName, password);
        }

        @Override
        protected void onResult(AuthResult result) {
            if (result != null && result.isSuccessful()) {
                AuthSession.openSession(result, this);
            } else {
                showError(getString(R.string.login_failed));
            }
        }

        @Override
        public void onSuccess(AuthSession session) {
            CredentialsManager.getInstance().setCredentials(session);
            ((Application) getApplication()).resetInactivityTimer(false);
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

        @Override
        public void onFailure(AuthSession session) {
            showError(getString(R.string.login_failed));
        }
    }
}
