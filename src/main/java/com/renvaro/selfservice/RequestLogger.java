/*
 * Business entity tracked under the name "RequestLog" that, when notified, acknowledges the
 * notification and then uploads, archives and re-uploads the app logs on a background thread.
 * register creates the entity only when the notification manager isn't already tracking it.
 */
package com.renvaro.selfservice;

import com.renvaro.business.BusinessEntity;
import com.renvaro.business.LogUploader;
import com.renvaro.business.NotificationManager2;
import com.renvaro.logging.AppLog;
import com.renvaro.services.notification.NotificationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestLogger extends BusinessEntity {
    private static final String USAGE_LOG = "RequestLog";
    /**
     * Private, so instances come only from register.
     */
    private RequestLogger() {
        super(USAGE_LOG);
    }

    public static void register() {
        NotificationManager2 notificationManager = NotificationManager2.getInstance();
        if(!notificationManager.isTracking(USAGE_LOG)) {
            // Only create the entity if none is tracked under this name yet
            new RequestLogger();
        }
    }

    @Override
    public void notify(NotificationInfo request) {
        // Upload and archive the logs in the background
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new RequestLogRunnable(request));
        // Shutting down after submitting lets the queued task finish and then ends the thread, so
        // each notification uses its own short-lived executor.
        executor.shutdown();
    }

    private class RequestLogRunnable implements Runnable {
        private NotificationInfo request;


        RequestLogRunnable(NotificationInfo request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Acknowledged before any upload, so acknowledgement happens even when the uploads
            // fail.
            acknowledgeNotification(request);

            // The second upload runs after archiving. An exception at any step ends the sequence,
            // so a failed first upload also skips archiving.
            try {
                LogUploader.uploadLogs();
                AppLog.archiveLogsSafely();
                LogUploader.uploadLogs();

            } catch (Throwable ex) {
                // Failures while archiving or uploading the logs are ignored
            }
        }
    }
}
