package com.renvaro.business;

import com.renvaro.business.requests.AcknowledgeNotificationRequest;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.services.notification.NotificationInfo;

public abstract class BusinessEntity implements NotificationSubscriber
{
    protected BusinessEntity(String entityType)
    {
        NotificationManager2.getInstance().subscribe(this, entityType);
    }

    protected static void acknowledgeNotification(NotificationInfo notification)
    {
        AcknowledgeNotificationRequest request = new AcknowledgeNotificationRequest(notification);
        CommsScheduler.Instance.send2(request);
    }
}
