package com.renvaro.business;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renvaro.business.tasks.StandInSession;
import com.renvaro.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LogUploaderTest {
    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Test
    public void archivedLogsArriveAtTheServerCompressedAndAreThenDeleted() throws Exception {
        File archive = AppLog.getArchiveDirectory();
        archive.mkdirs();
        byte[] text = "2024-05-01 08:00:00 Information Started\n".getBytes(StandardCharsets.UTF_8);
        File log = new File(archive, "log-1.txt");
        Files.write(log.toPath(), text);

        LogUploader.uploadLogs();

        List<File> uploads = session.getServer().getState().getUploads();
        assertEquals(1, uploads.size());
        assertArrayEquals(text, gunzip(uploads.get(0)));
        assertFalse(log.exists());
    }

    private static byte[] gunzip(File file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
