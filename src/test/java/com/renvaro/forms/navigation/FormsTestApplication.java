package com.renvaro.forms.navigation;

import android.app.Activity;

import com.renvaro.android.app.AppContext;

/**
 * Test-only application: the app's AppContext base without the app's start-up (services, login).
 */
public class FormsTestApplication extends AppContext
{
    @Override
    public Class<?> getMainActivityClass()
    {
        return Activity.class;
    }

    @Override
    public String getImagesFolderName()
    {
        return "images";
    }

    @Override
    public int getIconResource()
    {
        return 0;
    }
}
