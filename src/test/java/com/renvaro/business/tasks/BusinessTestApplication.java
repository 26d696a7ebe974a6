package com.renvaro.business.tasks;

import com.renvaro.android.app.AppContext;

/**
 * The application the business tests run in: the app's AppContext without the app's start-up work.
 */
public class BusinessTestApplication extends AppContext {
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
