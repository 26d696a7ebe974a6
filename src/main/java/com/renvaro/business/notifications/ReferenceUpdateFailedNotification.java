package com.renvaro.business.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renvaro.business.R;

/**
 * Represents a notification that notifies the user that a reference data update failed
 */
public class ReferenceUpdateFailedNotification extends AppNotification {

    public ReferenceUpdateFailedNotification(Context context) {
        // Fixed action with no extras. The small icon stays the default ic_stat_alert.
        super(context, createContentIntent(context));
    }

    /**
     * Creates a pending intent for the reference update failed action
     */
    private static PendingIntent createContentIntent(Context context) {
        // Create implicit intent for the reference update failed action
        final Intent intent = new Intent("com.renvaro.business.referenceUpdateFailed");
        // Request code 0 and no flags reuse any matching PendingIntent, since nothing in the
        // intent varies.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    @Override
    protected String getTicker() {
        return getString(R.string.business_ref_updated_failed_ticker_text);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.business_ref_updated_failed_content_title);
    }

    @Override
    protected String getText() {
        return getString(R.string.business_ref_updated_failed_content_text);
    }

    /**
     * Large icon only; the default small icon is kept.
     */
    @Override
    protected Bitmap getLargeIcon() {
        return loadBitmap(R.drawable.ic_launcher);
    }
}
