package com.renvaro.business.tasks;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.renvaro.business.EncryptedFileStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Task attachments (resources) are downloaded from the task queue service and stored encrypted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TaskResourceManagerTest {
    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Test
    public void downloadsAndStoresATaskResource() throws Exception {
        TaskResourceManager.Instance.downloadResource("site-plan.txt");

        assertEquals(ResourceState.Downloaded, TaskResourceManager.Instance.getResource("site-plan.txt").getState());
        File stored = new File(TaskResourceManager.getTaskResourcesDirectory(), "site-plan.txt");
        byte[] expected = Files.readAllBytes(new File("stubs/sample-data/task-resources/site-plan.txt").toPath());
        assertArrayEquals(expected, Base64.decode(EncryptedFileStore.readFile(stored), Base64.DEFAULT));
    }

    @Test
    public void aResourceTheServerDoesNotHaveIsLeftNotDownloaded() {
        TaskResourceManager.Instance.downloadResource("missing-plan.txt");

        assertEquals(ResourceState.NotDownloaded,
                TaskResourceManager.Instance.getResource("missing-plan.txt").getState());
        assertEquals(false, new File(TaskResourceManager.getTaskResourcesDirectory(), "missing-plan.txt").exists());
    }
}
