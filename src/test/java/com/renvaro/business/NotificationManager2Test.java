package com.renvaro.business;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.selfservice.MessageSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class NotificationManager2Test {
    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Before
    public void setUp() throws Exception {
        NotificationManager2.init(AppContext.getContext());
    }

    @After
    public void tearDown() throws Exception {
        NotificationManager2.getInstance().stop();
    }

    @Test
    public void aMessageNotificationFromTheServerEndsInAStatusBarNotification() throws Exception {
        MessageSync.register();
        session.getServer().getState().addMessage("alice", "Depot", "Van keys", "The van keys are at reception.");

        NotificationManager2.getInstance().start2();

        final ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(StandInSession.waitFor(() -> {
            for (Notification n : notifications.getAllNotifications()) {
                if ("Van keys".equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    return true;
                }
            }
            return false;
        }));
        assertTrue(StandInSession.waitFor(() -> session.getServer().getState().getNotifications().stream()
                .noneMatch(n -> n.getType().equals("Message"))));
    }
}
