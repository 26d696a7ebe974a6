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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        @SuppressWarnings("unchecked")
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup();
        final Activity tasks = screen.get();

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
        // what is entered after the screen was paused and resumed is kept when it closes
        FormDriver.type(tasks, "Notes", "Meter read");
        screen.pause().resume();
        FormDriver.type(tasks, "Notes", "Boiler serviced");
        screen.pause().stop().destroy();
        FormDriver.settle();
        // the tasks are read again from their files, as after the app's process ended
        ((Application) tasks.getApplication()).getTaskManager().clearCache();
        final Activity reopened = AppDriver.start(opened);
        FormDriver.click(reopened, "Inspections");
        FormDriver.click(reopened, "Site Visit");
        assertEquals("Boiler serviced", FormDriver.field(reopened, "Notes").getText().toString());

        FormDriver.click(reopened, "Next");
        FormDriver.click(reopened, "Next");
        FormDriver.click(reopened, "Arrived on site");
        FormDriver.click(reopened, "Next");
        FormDriver.click(reopened, "Finish");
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
