/*
 * Builds a notification that a resource download failed. The ticker and title both come from the
 * same string resource, and the body text is the resource name given to the constructor, returned
 * exactly as passed.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.notifications.AppNotification;

public class DownloadResourceFailedNotification extends AppNotification {

    private String resourceName;

    public DownloadResourceFailedNotification(Context context, String resourceName) {
        super(context);

        this.resourceName = resourceName;
    }

    @Override
    protected String getTicker() {
        return getString(R.string.business_download_task_resource_failed_notification);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.business_download_task_resource_failed_notification);
    }

    @Override
    protected String getText() {
        return this.resourceName;
    }

}
