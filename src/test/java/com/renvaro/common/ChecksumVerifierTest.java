package com.renvaro.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ChecksumVerifierTest {

    // MD5("hello")
    private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dataAndStreamsAreCheckedAgainstTheHexMd5InEitherCase() throws Exception {
        ChecksumVerifier verifier = new ChecksumVerifier();
        byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);

        assertTrue(verifier.verifyData(hello, HELLO_MD5));
        assertTrue(verifier.verifyData(hello, HELLO_MD5.toUpperCase()));
        assertFalse(verifier.verifyData("hellO".getBytes(StandardCharsets.US_ASCII), HELLO_MD5));

        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), hello);
        try (FileInputStream stream = new FileInputStream(file)) {
            assertTrue(verifier.verifyStream(stream, HELLO_MD5));
        }
    }
}
