/*
 * Hosts a TaskFragment that shows the change-details form, named by a string resource, with an
 * empty form category. The fragment is added only on a fresh create, because after recreation the
 * fragment manager restores the earlier one. Each resume first runs the password-expiry check,
 * which may log out and open the login screen. The home button acts as back.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;

public class ChangeDetailsActivity extends android.support.v7.a.b {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLog.log(LogLevel.Trace, "ChangeDetailsActivity - onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewer);

        if (g() != null) {
            g().b(R.string.change_details_form);
            g().c(true);
        }

        Fragment fragment	= new TaskFragment();
        Bundle args			= new Bundle();

        //Set the arguments
        args.putString("formName"        , getString(R.string.change_details_form));
        args.putString("formCategory"    , "");

        fragment.setArguments(args);

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        Application app = ((Application) getApplication());
        // Runs on every resume, before super.onResume(), so an expired session sends the user to
        // LoginActivity.
        app.promptPasswordIfExpired(this);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            // The action-bar home button is handled as a back press; other items go to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
}
