/*
 * Android notification for a task that failed to load: the ticker and the title share one string
 * resource, and the body is the text given by the caller.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.notifications.AppNotification;

public class LoadTaskFailedNotification extends AppNotification {
    /**
     * Body returned by getText, kept exactly as passed to the constructor.
     */
    private String text;

    public LoadTaskFailedNotification(Context context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    protected String getTicker() {
        return getString(R.string.business_load_task_failed_notification);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.business_load_task_failed_notification);
    }

    @Override
    protected String getText() {
        return this.text;
    }
}
