package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.ValidationState;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.selfservice.centralbeds.R;

/**
 * The app's home screen: the main menu of forms, with the user's own actions in its options menu, under a banner
 * that shows why the app is offline.
 */
public class MainActivity extends ViewerActivity implements RemoteConnectionState.ConnectionStateListener {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user is signed in: missing or bad credentials now take the app offline
        RemoteConnectionState.getInstance().setIgnoreCredentials(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        RemoteConnectionState.getInstance().addListener(this);
        showConnectionBanner();
        if (((Application) getApplication()).promptPasswordIfExpired(this)) {
            // logged out: the sign-in screen replaces the main screen
            finish();
        }
    }

    @Override
    protected void onPause() {
        RemoteConnectionState.getInstance().removeListener(this);
        // the user leaves: the inactivity period counts from now
        ((Application) getApplication()).resetInactivityTimer(true);
        super.onPause();
    }

    @Override
    public void onDescriptionChanged(RemoteConnectionState.DescriptionChange change) {
        showConnectionBannerLater();
    }

    @Override
    public void onConnectionStateChanged2(RemoteConnectionState.ConnectionStateChange change) {
        showConnectionBannerLater();
    }

    private void showConnectionBannerLater() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnectionBanner();
            }
        });
    }

    private void showConnectionBanner() {
        String text = RemoteConnectionState.getInstance().getConnectionDescription().getBannerText();
        TextView banner = (TextView) findViewById(R.id.connection_banner);
        banner.setText(text);
        banner.setVisibility(text == null ? View.GONE : View.VISIBLE);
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
