package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.contoso.standin.StandInState.MessageEntry;
import com.contoso.standin.StandInState.MessageStatus;
import com.renvaro.business.messaging.Message;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class MessagesTest {
    private static final UUID WELCOME = UUID.fromString("c0ffee00-1111-4222-8333-000000000001");

    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aNewMessageIsNotifiedOpenedAndReadAndAnotherIsDeletedFromTheList() throws Exception {
        Activity main = FormDriver.signIn();

        final MessageEntry keys = server.getState().addMessage("alice", "Depot", "Van keys", "The van keys are at reception.");
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] notification = new Notification[1];
        AppDriver.waitFor(() -> {
            for (Notification shown : shadowOf(notifications).getAllNotifications()) {
                if ("Van keys".equals(shown.extras.getString(Notification.EXTRA_TEXT))) {
                    notification[0] = shown;
                }
            }
            return notification[0] != null;
        });

        Intent opened = shadowOf(notification[0].contentIntent).getSavedIntent();
        opened.setClassName(main, main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        Activity message = AppDriver.start(opened);
        assertTrue(AppDriver.visibleText(message).contains("The van keys are at reception."));
        AppDriver.waitFor(() -> keys.getStatus() == MessageStatus.Read);

        shadowOf(main).clickMenuItem(R.id.menu_messages);
        Activity list = AppDriver.next(main);
        ListView items = ((MessageListActivity) list).getListView();
        shadowOf(items).populateItems();
        // Newest first; only the message not opened yet is marked unread
        assertEquals(View.INVISIBLE, items.getChildAt(0).findViewById(R.id.unread_message_icon).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(2).findViewById(R.id.unread_message_icon).getVisibility());
        items.getChildAt(2).performClick();
        Activity welcome = AppDriver.next(list);
        assertTrue(AppDriver.visibleText(welcome).contains("Your first visits are on the task list."));
        welcome.finish();
        items.getChildAt(2).performLongClick();
        list.onContextItemSelected(new RoboMenuItem(R.string.message_delete));
        AppDriver.waitFor(() -> server.getState().getMessage(WELCOME).getStatus() == MessageStatus.Deleted);
        AppDriver.waitFor(() -> ((MessageListActivity) list).getListAdapter().getCount() == 2);

        // The next message's sync lists it, and does not bring the deleted one back
        server.getState().addMessage("alice", "Depot", "Fuel card", "The fuel card is in the van.");
        AppDriver.waitFor(() -> ((MessageListActivity) list).getListAdapter().getCount() > 2);
        Adapter shown = ((MessageListActivity) list).getListAdapter();
        assertEquals(3, shown.getCount());
        assertEquals("Fuel card", ((Message) shown.getItem(0)).getSubject());
        for (int i = 0; i < shown.getCount(); i++) {
            assertNotEquals(WELCOME, ((Message) shown.getItem(i)).getUuid());
        }
    }
}
