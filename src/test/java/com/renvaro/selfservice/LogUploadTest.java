package com.renvaro.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class LogUploadTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void logsAreSentFromTheMenuOnTheServersRequestAndAfterACrash() throws Exception {
        Activity main = FormDriver.signIn();

        shadowOf(main).clickMenuItem(R.id.menu_send_logs);
        AppDriver.waitFor(() -> uploaded("ContosoPortal-", "Archiving log file"));

        server.getState().queueNotification("alice", "RequestLog");
        AppDriver.waitFor(() -> uploaded("Environment-alice-", "Received notification of type RequestLog")
                && AppLog.getArchiveDirectory().list().length == 0);

        // The app chains to the handler it found at start-up: on a device the platform's, which ends the process;
        // a plain JVM has none, so the chained call fails after the log is on its way (the JVM ignores that).
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("Crash on purpose");
        });
        crash.start();
        crash.join();
        AppDriver.waitFor(() -> uploaded("ContosoPortal-", "Crash on purpose"));
    }

    /** Whether a log from the client named by the prefix (the user's log, or the app's own) holds the text. */
    private boolean uploaded(String prefix, String text) throws Exception {
        for (File upload : server.getState().getUploads()) {
            if (upload.getName().startsWith(prefix) && text(upload).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(File upload) throws Exception {
        try (InputStream in = new GZIPInputStream(new FileInputStream(upload))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
