package com.renvaro.business.taskqueue;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.contoso.standin.StandInState;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.FormDefinitionLoader;
import com.renvaro.business.FormRepository;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.forms.taskxml.XmlTaskSerializer;
import com.renvaro.business.forms.dataitems.DataItem;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskUpdateInfo;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Task queue sync: the server's new tasks are identified, downloaded, stored and acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TaskQueueStateMachineTest {
    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Before
    public void setUp() throws Exception {
        // A fresh install: the task directories exist before anyone signs in
        new File(AppContext.getStorageDirectory(), "Tasks").mkdirs();
        new File(AppContext.getStorageDirectory(), "InProgressTasks").mkdirs();
        TaskManager.setHandler(new XmlTaskSerializer());
        FormRepository.initialize(new FormDefinitionLoader() {
            @Override
            public FormDescriptor loadDefinition(File file) throws UnknownFormException, IOException {
                throw new UnknownFormException(file.getName());
            }

            @Override
            public String getFormFileExtension() {
                return AppContext.getFilesDirectory().getPath();
            }
        });
        TaskEventManager.Instance.ensureMessagesDirectory();
        TaskEventManager.Instance.loadEvents2();
    }

    @Test
    public void downloadsNewTasksAndAcknowledgesThem() throws Exception {
        TaskManager taskManager = new TaskManager();

        TaskQueueResult first = sync(taskManager);

        assertEquals(TaskQueueStatus.Succeeded, first.getStatus());
        assertEquals(2, first.getNewTasks().size());
        assertEquals(2, taskManager.getAllTasks().size());
        for (TaskRecord task : taskManager.getAllTasks()) {
            assertEquals(StandInState.TaskState.Sent, session.getServer().getState().getTask(task.getTaskId()).getState());
        }
        assertTrue(StandInSession.waitFor(() -> delivered() == 2));

        // The next sync reports the tasks held on the device: they leave the server's queue
        TaskQueueResult second = sync(taskManager);

        assertEquals(0, second.getNewTasks().size());
        for (StandInState.TaskEntry entry : session.getServer().getState().getTasks()) {
            assertEquals(StandInState.TaskState.Acknowledged, entry.getState());
        }
    }

    @Test
    public void anUpdateToATaskNotYetStartedIsKeptInItsFile() throws Exception {
        TaskManager taskManager = new TaskManager();
        sync(taskManager);
        TaskRecord task = taskManager.getAllTasks().iterator().next();
        String document = session.getServer().getState().getTask(task.getTaskId()).getDocument();
        TaskData data = new TaskData();
        data.setFormat(DataFormat.Xml);
        data.setContent(document.replace("</DataItems>",
                "<DataItem name=\"Access\" type=\"string\">Key under the mat</DataItem></DataItems>").getBytes("UTF-8"));
        TaskUpdateInfo update = new TaskUpdateInfo();
        update.setTaskData(data);

        task.refresh(update);

        // the tasks are read again from their files, as after the app's process ended
        taskManager.clearCache();
        DataItem access = taskManager.getTask(task.getTaskId()).getPrimaryWorkingTask().getTaskData().findDataItem("Access");
        assertEquals("Key under the mat", access.getDisplayText());
    }

    private static TaskQueueResult sync(TaskManager taskManager) throws IOException {
        TaskQueueStateMachine machine = new TaskQueueStateMachine(taskManager);
        try {
            return machine.run();
        } finally {
            machine.close();
        }
    }

    private int delivered() {
        int count = 0;
        for (StandInState.ReceivedEvent event : session.getServer().getState().getEvents()) {
            if (event.getMessageName().endsWith(".TaskDelivered")) {
                count++;
            }
        }
        return count;
    }
}
