package com.renvaro.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Checks data against an MD5 checksum given as a hex string (either case)
 */
public class ChecksumVerifier {

    private final Md5Hasher hasher;

    public ChecksumVerifier() throws NoSuchAlgorithmException {
        hasher = new Md5Hasher();
    }

    /**
     * Whether the MD5 of the data matches the checksum
     */
    public boolean verifyData(byte[] data, String md5Hex) {
        return hasher.hashHex(data).equalsIgnoreCase(md5Hex);
    }

    /**
     * Whether the MD5 of the rest of the stream matches the checksum; false when the stream cannot be read
     */
    public boolean verifyStream(FileInputStream stream, String md5Hex) {
        try {
            return hasher.hashHex(stream).equalsIgnoreCase(md5Hex);
        } catch (IOException e) {
            return false;
        }
    }
}
