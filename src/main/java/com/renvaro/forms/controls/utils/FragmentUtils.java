package com.renvaro.forms.controls.utils;

import android.app.Activity;

/**
 * Checks made before a fragment touches its activity.
 */
public final class FragmentUtils
{
    private FragmentUtils()
    {
    }

    /**
     * @return true when there is no activity, or it is finishing or destroyed, so no views or dialogs may be used.
     */
    public static boolean isFragmentUnusable(Activity activity)
    {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
