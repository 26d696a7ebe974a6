/*
 * A notification reporting a task update that partly succeeded. The ticker and title come from
 * string resources via the context, the body is the text given to the constructor, and tapping it
 * opens nothing.
 */
package com.renvaro.business.notifications;

import android.content.Context;

import com.renvaro.business.R;

/**
 * Represents a notification that tells the user that their task update partially succeeded
 */
public class TaskUpdatePartialSuccessNotification extends AppNotification {

    private String text;

    public TaskUpdatePartialSuccessNotification(Context context, String text) {
        // The text is kept as given and read each time the notification is built.
        super(context);
        this.text = text;
    }

    @Override
    protected String getTicker() {
        return getContext().getString(
                R.string.business_task_update_partial_success_ticker);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(
                R.string.business_task_update_partial_success_title);
    }

    @Override
    protected String getText() {
        // A null text here makes build return null, so NotificationHelper.show displays nothing.
        return text;
    }
}
