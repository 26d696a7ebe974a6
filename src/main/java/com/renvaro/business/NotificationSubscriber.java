/*
 * Callback that receives one NotificationInfo for each notify call.
 */
package com.renvaro.business;

import com.renvaro.services.notification.NotificationInfo;

public interface NotificationSubscriber {

    public void notify(NotificationInfo info);

}
