/*
 * A notification reporting a failed task update, with fixed ticker and title resources, body text
 * supplied by the caller, and no click intent.
 */
package com.renvaro.business.notifications;

import android.content.Context;

import com.renvaro.business.R;

/**
 * Represents a notification that tell the user that their task update failed
 */
public class TaskUpdateFailedNotification extends AppNotification {

    private String text;

    public TaskUpdateFailedNotification(Context context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    protected String getTicker() {
        return getContext().getString(
                R.string.business_task_update_failed_ticker);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(
                R.string.business_task_update_failed_title);
    }

    /**
     * Because the constructor text is returned as is, a null text makes build return null and no
     * notification is shown.
     */
    @Override
    protected String getText() {
        return text;
    }
}
