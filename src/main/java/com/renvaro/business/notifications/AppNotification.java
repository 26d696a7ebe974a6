package com.renvaro.business.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

/**
 * Represents an application notification item, showing info about that item and an optional
 * {@link PendingIntent} to launch when the item is clicked.
 */
public abstract class AppNotification {

    /**
     * Used to build the notification and to load strings and bitmaps.
     */
    private final Context context;
    private final PendingIntent contentIntent;
    private Long timeout = null;

    /**
     * Initialises a new instance of {@link AppNotification}
     *
     * @param context
     * @param contentIntent The intent to launch when this notification is clicked
     */
    public AppNotification(Context context, PendingIntent contentIntent) {
        this.context = context;
        this.contentIntent = contentIntent;
    }

    /**
     * Initialises a new instance of {@link AppNotification}
     *
     * @param context
     */
    public AppNotification(Context context) {
        this(context, null);
    }

    /**
     * Gets the ticker value for the notification. When the notification is first received this is
     * the text that will appear at the top of the screen
     */
    protected abstract String getTicker();

    /**
     * Gets the title value for the notification
     */
    protected abstract String getTitle();

    /**
     * Gets the body text for the notification. A summary of the data should be returned.
     * When this returns <code>null</code> no notification is built.
     */
    protected abstract String getText();

    /**
     * Gets the int id of the resource to use for the icon. By default
     * <code>ic_stat_alert</code> is used
     */
    protected int getIcon() {
        return R.drawable.ic_stat_alert;
    }

    /**
     * Low priority unless a subclass overrides it.
     */
    protected int getPriority() {
        return Notification.PRIORITY_LOW;
    }

    /**
     * Gets the large icon bitmap. By default this returns <code>null</code>.
     */
    protected Bitmap getLargeIcon() {
        return null;
    }

    /**
     * Gets the context for this notification item
     */
    protected Context getContext() {
        return this.context;
    }

    /**
     * Helper method to get a string resource from a resource id.
     */
    protected String getString(int id) {
        return context.getString(id);
    }

    /**
     * Helper method to get a bitmap from a drawable resource id
     */
    protected Bitmap loadBitmap(int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * null means no vibration is set; a 0 LED colour likewise means no lights.
     */
    protected long[] getVibratePattern() {
        return null;
    }

    protected int getLedColor() {
        return 0;
    }

    /**
     * Builds this notification and returns it
     */
    final Notification build() {
        Notification.Builder builder = new Notification.Builder(context);
        // Set common properties
        String body = getText();
        // A null body means no notification. NotificationHelper.show relies on this null return.
        if (body == null) {
            return null;
        }
        // Tapping dismisses the notification. Reposting under the same id does not alert again.
        builder.setTicker(getTicker())
                .setPriority(getPriority())
                .setSmallIcon(getIcon())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setStyle(new Notification.BigTextStyle().bigText(body));
        // Runs after the shared settings. Overrides must set title and text themselves or call
        // super.
        applyExtras(builder);
        // Add large icon bitmap if one exists
        if (getLargeIcon() != null) {
            builder.setLargeIcon(getLargeIcon());
        }
        // Set the intent
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (timeout != null) {
            builder.setTimeoutAfter(timeout.longValue());
        }
        if (getVibratePattern() != null) {
            builder.setVibrate(getVibratePattern());
        }
        // Lights blink 1000 ms on, 1000 ms off.
        if (getLedColor() != 0) {
            builder.setLights(getLedColor(), 1000, 1000);
        }
        return builder.build();
    }

    protected void applyExtras(Notification.Builder builder) {
        builder.setContentTitle(getTitle()).setContentText(getText());
        // setColor exists only from Lollipop. A colour of 0 keeps the system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppContext appContext = (AppContext)AppContext.getInstance();
            int notificationColor = appContext.getNotificationColor();
            if (notificationColor != 0) {
                builder.setColor(notificationColor);
            }
        }
    }
}
