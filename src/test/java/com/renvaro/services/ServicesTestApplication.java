package com.renvaro.services;

import com.renvaro.android.app.AppContext;

/**
 * The application the services tests run in: the app's AppContext without the app's start-up work.
 */
public class ServicesTestApplication extends AppContext {
    @Override
    public Class<?> getMainActivityClass() {
        return null;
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
