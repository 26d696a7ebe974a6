/*
 * Hosts a TaskFragment that shows the change-tenancy form, named by a string resource, with an
 * empty category. The fragment is added only when savedInstanceState is null, since the fragment
 * manager restores it otherwise. Each resume runs the application's password-expiry check first,
 * which may open the login screen.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;

public class ChangeTenancyActivity extends android.support.v7.a.b {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLog.log(LogLevel.Trace, "ChangeTenancyActivity - onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewer);

        if (g() != null) {
            g().b(R.string.change_tenancy_form);
            g().c(true);
        }

        Fragment fragment	= new TaskFragment();
        Bundle args			= new Bundle();

        //Set the arguments
        args.putString("formName"        , getString(R.string.change_tenancy_form));
        args.putString("formCategory"    , "");

        fragment.setArguments(args);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        Application app = ((Application) getApplication());
        // Checked on every resume, before super.onResume().
        app.promptPasswordIfExpired(this);
        super.onResume();
    }
}
