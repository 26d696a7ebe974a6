package com.renvaro.business.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvaro.business.R;
import com.renvaro.services.messaging.UserMessage;

import java.util.UUID;

/**
 * Represents a new {@link UserMessage} notification item, showing info about that item and a
 * {@link PendingIntent} to view the new item. It handles building the {@link PendingIntent}
 */
public class NewMessageNotification extends AppNotification {

    private UserMessage message;

    public NewMessageNotification(Context context, UserMessage message) {
        // Static because the intent is needed before the instance exists in super().
        super(context, createContentIntent(context, message.getId()));
        this.message = message;
    }

    /**
     * Creates a pending intent that will launch messages page
     */
    private static PendingIntent createContentIntent(Context context, UUID messageId) {
        // Create implicit intent for the new message action of this package
        final Intent intent = new Intent(context.getPackageName() + ".newMessage");
        // Reuses the activity already on top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MessageId", messageId.toString());
        // generate a new request code, add and return a new pending intent
        final long timestamp = System.currentTimeMillis() & 0xfffffffL;
        return PendingIntent.getActivity(context, (int)timestamp, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected String getTicker() {
        // Shown as "sender: subject".
        return message.getFrom() + ": " + message.getSubject();
    }

    @Override
    protected String getTitle() {
        return message.getFrom();
    }

    @Override
    protected String getText() {
        return message.getSubject();
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected Bitmap getLargeIcon() {
        return loadBitmap(R.drawable.ic_launcher);
    }

    @Override
    protected long[] getVibratePattern() {
        // The pattern starts with an off delay: wait 1 s, vibrate 1 s, alternating.
        return new long[] { 1000, 1000, 1000, 1000, 1000};
    }

    @Override
    protected int getLedColor() {
        return Color.WHITE;
    }
}
