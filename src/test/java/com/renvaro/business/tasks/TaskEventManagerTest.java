package com.renvaro.business.tasks;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.contoso.standin.StandInState.ReceivedEvent;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.forms.FormTask;
import com.renvaro.common.Constants;
import com.renvaro.services.taskqueue.DataFormat;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Task events: stored on the device, sent to the task queue service, quarantined when the server refuses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TaskEventManagerTest {
    private static final UUID SCHEDULED_TASK = UUID.fromString("5b0f6d0e-8d7c-4a39-9d2e-3c1a7e4f0001");
    private static final FileFilter EVENT_FILES = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(".event");
        }
    };

    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Before
    public void setUp() throws Exception {
        TaskEventManager.Instance.ensureMessagesDirectory();
        TaskEventManager.Instance.loadEvents2();
    }

    @Test
    public void sendsASubmittedEventAndDeletesItsFile() throws Exception {
        FormTask data = new FormTask();
        data.setId(SCHEDULED_TASK);
        data.setFormTypeName("Site Visit");
        data.setScheduled(true);

        TaskEventManager.Instance.submitEvent("Arrived", new Task(data, null), "<Arrived/>", DataFormat.Xml,
                DateTime.now());

        assertTrue(StandInSession.waitFor(() -> received("Site Visit.Arrived") != null));
        ReceivedEvent event = received("Site Visit.Arrived");
        assertEquals(SCHEDULED_TASK, event.getTaskId());
        assertEquals("<Arrived/>", event.getContentAsString());
        assertTrue(StandInSession.waitFor(
                () -> TaskEventManager.getMessagesDirectory().listFiles(EVENT_FILES).length == 0));
    }

    @Test
    public void quarantinesAnEventTheServerRefuses() throws Exception {
        // A stored event of an unscheduled task whose data claims to be compressed but is not: the server cannot
        // read it and refuses it
        UUID task = UUID.randomUUID();
        File stored = storeQuarantined(task, "Refused", "not compressed", "\"Compressed\":true");

        TaskEventManager.Instance.flush();

        NotificationManager notifications = (NotificationManager) AppContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandInSession.waitFor(() -> shadowOf(notifications).getNotification(65283) != null));
        assertNull(received("Site Visit.Refused"));
        assertTrue(stored.exists());
        assertEquals(task, TaskEvent.load(stored).getLocalTaskId());
    }

    @Test
    public void aQuarantinedEventIsSentAgainInTheFormatItWasStoredIn() throws Exception {
        storeQuarantined(UUID.randomUUID(), "Departed", "<Departed/>", "\"Compressed\":false,\"TaskDataFormat\":\"Xml\"");

        TaskEventManager.Instance.flush();

        assertTrue(StandInSession.waitFor(() -> received("Site Visit.Departed") != null));
        assertEquals("Xml", received("Site Visit.Departed").getFormat());
    }

    /** Writes an event of an unscheduled task in the quarantine folder, as the app stores it. */
    private static File storeQuarantined(UUID task, String name, String data, String taskData) throws Exception {
        File quarantine = new File(TaskEventManager.getMessagesDirectory(), "Quarantine");
        quarantine.mkdirs();
        String content = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String json = "{\"EventId\":\"" + UUID.randomUUID() + "\",\"IsCompletionEvent\":false,"
                + "\"LocalTaskId\":\"" + task + "\",\"UserName\":\"" + StandInSession.USER + "\","
                + "\"Message\":{\"MessageName\":\"Site Visit." + name + "\",\"SentAt\":\"" + DateTime.now() + "\","
                + "\"TaskId\":\"" + Constants.UNSCHEDULED_ID + "\",\"TaskData\":{" + taskData + ","
                + "\"Content\":\"" + content
                + "\"}}}";
        // Named as the app names event files: task id, message name without dots, "event"
        File stored = new File(quarantine, task + ".Site Visit" + name + ".event");
        Files.write(stored.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return stored;
    }

    private ReceivedEvent received(String messageName) {
        for (ReceivedEvent event : session.getServer().getState().getEvents()) {
            if (messageName.equals(event.getMessageName())) {
                return event;
            }
        }
        return null;
    }
}
