package com.renvaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Computes digests with a message digest algorithm, as lower-case hex strings
 */
public abstract class Hasher {

    private final MessageDigest digest;

    protected Hasher(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * The hex digest of the data
     */
    public synchronized String hashHex(byte[] data) {
        digest.reset();
        return toHex(digest.digest(data));
    }

    /**
     * The hex digest of the rest of the stream
     */
    public synchronized String hashHex(InputStream input) throws IOException {
        digest.reset();
        byte[] buffer = new byte[16384];
        int length;
        while ((length = input.read(buffer)) > 0) {
            digest.update(buffer, 0, length);
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
