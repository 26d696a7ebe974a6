package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvaro.business.ValidationState;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.selfservice.centralbeds.R;

/**
 * The app's home screen: the main menu of forms, with the user's own actions in its options menu.
 */
public class MainActivity extends ViewerActivity {

    /**
     * The launcher: waits for the application's initialisation, then goes to sign-in, or to the main screen when
     * the stored credentials are valid.
     */
    public static class Launcher extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ((Application) getApplication()).runAfterInitialised(this, new Runnable() {
                @Override
                public void run() {
                    CredentialsManager credentials = CredentialsManager.getInstance();
                    boolean signedIn = credentials.getCurrentCredentials() != null
                            && credentials.getCredentialState() != ValidationState.Invalid;
                    startActivity(new Intent(Launcher.this, signedIn ? MainActivity.class : LoginActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Application) getApplication()).promptPasswordIfExpired(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Application app = (Application) getApplication();
        int id = item.getItemId();
        if (id == R.id.menu_messages) {
            startActivity(new Intent(this, MessageListActivity.class));
        } else if (id == R.id.menu_change_password) {
            new ChangePasswordDialog(this);
        } else if (id == R.id.menu_change_details) {
            startActivity(new Intent(this, ChangeDetailsActivity.class));
        } else if (id == R.id.menu_change_tenancy) {
            startActivity(new Intent(this, ChangeTenancyActivity.class));
        } else if (id == R.id.menu_send_logs) {
            app.sendLogFile();
        } else if (id == R.id.menu_log_out) {
            app.logout();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
