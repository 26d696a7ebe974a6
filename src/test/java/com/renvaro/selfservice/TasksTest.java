package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.contoso.standin.StandInState.ReceivedEvent;
import com.contoso.standin.StandInState.TaskEntry;
import com.contoso.standin.StandInState.TaskState;
import com.renvaro.business.tasks.ResourceState;
import com.renvaro.business.tasks.TaskResourceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class TasksTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void newTasksAreNotifiedOpenedFromTheMenuCompletedAndSent() throws Exception {
        Activity main = FormDriver.signIn();

        final NotificationManager notifications =
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> shadowOf(notifications).getNotification(65282) != null);
        // the attachment a task names is downloaded with it
        AppDriver.waitFor(() -> TaskResourceManager.Instance.getResource("site-plan.txt").getState()
                == ResourceState.Downloaded);
        assertTrue(new File(TaskResourceManager.getTaskResourcesDirectory(), "site-plan.txt").exists());

        Notification newTasks = shadowOf(notifications).getNotification(65282);
        Intent opened = shadowOf(newTasks.contentIntent).getSavedIntent();
        opened.setClassName(main, main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        final Activity tasks = AppDriver.start(opened);

        FormDriver.click(tasks, "Inspections");
        FormDriver.click(tasks, "Site Visit");
        AppDriver.waitFor(() -> FormDriver.field(tasks, "Customer").getText().length() > 0);
        String customer = FormDriver.field(tasks, "Customer").getText().toString();
        TaskEntry task = null;
        for (TaskEntry entry : server.getState().getTasks()) {
            if (entry.getDocument().contains(customer)) {
                task = entry;
            }
        }
        FormDriver.type(tasks, "Notes", "Boiler serviced");
        FormDriver.click(tasks, "Next");
        FormDriver.click(tasks, "Next");
        FormDriver.click(tasks, "Arrived on site");
        FormDriver.click(tasks, "Next");
        FormDriver.click(tasks, "Finish");
        FormDriver.answerDialog(FormDriver.OK);

        final TaskEntry completedTask = task;
        AppDriver.waitFor(() -> completedTask.getState() == TaskState.Completed);
        ReceivedEvent arrived = received("Site Visit.Arrived");
        ReceivedEvent completed = received("Site Visit.TaskComplete");
        assertEquals(task.getId(), arrived.getTaskId());
        assertEquals(task.getId(), completed.getTaskId());
        assertTrue(completed.isCompletion());
        assertTrue(completed.getContentAsString().contains(customer));
        assertTrue(completed.getContentAsString().contains("Boiler serviced"));
    }

    private ReceivedEvent received(String messageName) {
        for (ReceivedEvent event : server.getState().getEvents()) {
            if (messageName.equals(event.getMessageName())) {
                return event;
            }
        }
        throw new AssertionError("The server received no " + messageName);
    }
}
