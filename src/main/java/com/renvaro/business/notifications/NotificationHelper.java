package com.renvaro.business.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvaro.android.app.AppContext;

/**
 * Helper class to show and cancel Status bar notification items for this application
 */
public final class NotificationHelper {

    /**
     * Shows the specified notification with the specified id
     *
     * @param id
     * @param notification
     */
    public static void show(int id, AppNotification notification) {
        // Generate the notification
        Notification built = notification.build();
        // Notification build returns null for invalid notification
        if (built != null) {
            // Show the notification
            NotificationManager notificationManager =
                    (NotificationManager)AppContext.getInstance().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // Posting with an id already shown replaces that notification; cancel with the same id
            // removes it. When build returns null, an existing notification with this id is left
            // untouched.
            notificationManager.notify(id, built);
        }
    }

    /**
     * Cancels the notification with the specified id
     *
     * @param id
     */
    public static void cancel(int id) {
        // Get the notification manager
        NotificationManager notificationManager =
                (NotificationManager)AppContext.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel the notification
        notificationManager.cancel(id);
    }
}
