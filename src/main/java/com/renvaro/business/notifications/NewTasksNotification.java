package com.renvaro.business.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renvaro.business.R;

/**
 * Represents a new tasks notification item, showing info about that item and a {@link
 * PendingIntent} to view the new item. It handles building the {@link PendingIntent}
 */
public class NewTasksNotification extends AppNotification {

    public NewTasksNotification(Context context) {
        // Fixed action, not built from the package name, and with no extras.
        super(context, createContentIntent(context));
    }

    /**
     * Creates a pending intent for the new tasks action
     */
    private static PendingIntent createContentIntent(Context context) {
        // Create implicit intent for the new tasks action
        final Intent intent = new Intent("com.renvaro.business.newTasks");
        // Request code 0 and no flags return any matching PendingIntent as is. That is enough
        // because the intent carries no per-notification data.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    @Override
    protected String getTicker() {
        return getString(R.string.business_new_tasks_received_ticker);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.business_new_tasks_received_title);
    }

    @Override
    protected String getText() {
        // A string resource, so getText is never null and the notification is always shown.
        return getString(R.string.business_new_tasks_received_text);
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected Bitmap getLargeIcon() {
        return loadBitmap(R.drawable.ic_launcher);
    }
}
