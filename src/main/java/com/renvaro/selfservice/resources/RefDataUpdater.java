/*
 * Reacts to "RefData" notifications by starting the reference data update and then acknowledging
 * the notification.
 */
package com.renvaro.selfservice.resources;

import com.renvaro.business.BusinessEntity;
import com.renvaro.business.NotificationManager2;
import com.renvaro.selfservice.Application;
import com.renvaro.services.notification.NotificationInfo;

public class RefDataUpdater extends BusinessEntity
{
    private RefDataUpdater()
    {
        super("RefData");
    }

    @Override
    public void notify(NotificationInfo notificationInfo)
    {
        Application.getReferenceUpdateService().startUpdate();

        acknowledgeNotification(notificationInfo);
    }

    /**
     * Creates an instance only while NotificationManager2 is not tracking "RefData"; the new
     * object is not kept here.
     */
    public static void register()
    {
        if (NotificationManager2.getInstance().isTracking("RefData") == false)
        {
            new RefDataUpdater();
        }
    }
}
