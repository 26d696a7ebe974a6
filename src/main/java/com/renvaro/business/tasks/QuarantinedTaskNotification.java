/*
 * Builds a notification for a task that was quarantined while loading. The ticker and title share
 * one string resource, and the body is whatever text the caller supplied.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.notifications.AppNotification;

public class QuarantinedTaskNotification extends AppNotification {

    private String text;

    public QuarantinedTaskNotification(Context context, String text) {
        super(context);

        this.text = text;
    }

    @Override
    protected String getTicker() {
        return getString(R.string.business_load_task_quarantined_notification);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.business_load_task_quarantined_notification);
    }

    @Override
    protected String getText() {
        return this.text;
    }

}
