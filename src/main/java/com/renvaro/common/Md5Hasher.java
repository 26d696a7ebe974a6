package com.renvaro.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher extends Hasher {

    /**
     * Hash using the MD5 algorithm
     * @throws NoSuchAlgorithmException
     */
    public Md5Hasher() throws NoSuchAlgorithmException {
        // getInstance throws NoSuchAlgorithmException when the platform has no MD5 implementation.
        super(MessageDigest.getInstance("MD5"));
    }

}
