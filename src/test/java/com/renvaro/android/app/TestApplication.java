package com.renvaro.android.app;

import android.app.Activity;

/**
 * The application the unit tests run in: the app's AppContext base without the app's start-up (services,
 * sign-in), which the tests set up themselves where they need it.
 */
public class TestApplication extends AppContext {
    @Override
    public Class<?> getMainActivityClass() {
        return Activity.class;
    }

    @Override
    public String getImagesFolderName() {
        return "images";
    }

    @Override
    public int getIconResource() {
        return 0;
    }
}
