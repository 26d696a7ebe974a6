package com.renvaro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class CompressedTextCodecTest {

    private static final String TEXT = "Événement \u2013 task data, task data, task data";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressedDataIsGzipAndRoundTrips() throws Exception {
        byte[] compressed = CompressedTextCodec.compress(TEXT.getBytes(StandardCharsets.UTF_8));

        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8),
                new GZIPInputStream(new ByteArrayInputStream(compressed)).readAllBytes());
        assertEquals(TEXT, CompressedTextCodec.decompressToString(compressed));
    }

    @Test
    public void filesRoundTrip() throws Exception {
        File source = folder.newFile("log.txt");
        Files.write(source.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        File packed = folder.newFile("log.gz");
        Files.write(packed.toPath(), CompressedTextCodec.compressFile(source).toByteArray());
        File unpacked = new File(folder.getRoot(), "log.out");

        CompressedTextCodec.decompressFile(packed, unpacked);

        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(unpacked.toPath()));
    }
}
