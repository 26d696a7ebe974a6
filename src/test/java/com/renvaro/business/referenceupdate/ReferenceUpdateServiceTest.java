package com.renvaro.business.referenceupdate;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.contoso.standin.StandInServer;
import com.contoso.standin.StandInState;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.logging.ResourceFileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reference data updates: the server's files are downloaded, verified and deployed by an instruction file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ReferenceUpdateServiceTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsVerifiesAndDeploysTheServersFiles() throws Exception {
        server = StandInSession.startServer(null);
        StandInSession.signIn(server);

        UpdateResult result = runUpdate();

        assertEquals(UpdateResultCode.Succeeded, result.getResultCode());
        for (StandInState.ReferenceFile file : server.getState().getReferenceFiles()) {
            File deployed = new File(ResourceFileManager.getResourcesDirectory(), file.getVersionedName());
            assertArrayEquals(file.getContent(), Files.readAllBytes(deployed.toPath()));
        }
        assertFalse(UpdateContext.getDownloadDirectory().exists());
    }

    @Test
    public void failsAndDeploysNothingWhenTheDownloadIsCorrupt() throws Exception {
        Path data = StandInSession.prepareData("large-reference-file");
        byte[] survey = new byte[200000];
        Arrays.fill(survey, (byte) 'S');
        Files.write(data.resolve("reference/survey.dat"), survey);
        server = StandInServer.start(data.toFile(), 0);
        StandInSession.signIn(server);
        // The first of its two blocks, left by an earlier attempt, holds other bytes
        File partial = new File(UpdateContext.getDownloadDirectory(), "_survey.00000002.dat");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[100000]);

        UpdateResult result = runUpdate();

        assertEquals(UpdateResultCode.Failed, result.getResultCode());
        assertTrue(result.getError() instanceof InvalidDataException);
        assertFalse(new File(ResourceFileManager.getResourcesDirectory(), "survey.00000002.dat").exists());
        assertFalse(new File(UpdateContext.getDownloadDirectory(), "survey.00000002.dat").exists());
    }

    private static UpdateResult runUpdate() throws InterruptedException {
        ReferenceUpdateService service = Robolectric.setupService(ReferenceUpdateService.class);
        final UpdateResult[] result = new UpdateResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        service.addUpdateListener(new ResultListener() {
            @Override
            public void onResult(UpdateResult r) {
                result[0] = r;
                done.countDown();
            }
        });
        service.startUpdate();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result[0];
    }
}
