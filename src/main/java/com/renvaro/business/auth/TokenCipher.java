package com.renvaro.business.auth;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the user's data key and data: keys are derived from the stored password with
 * the account's hash algorithm.
 */
final class TokenCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private TokenCipher() {
    }

    /**
     * Derives a key from a password by hashing it with the given algorithm; null without a password.
     */
    static byte[] deriveKey(String algorithm, String password) throws GeneralSecurityException {
        if (password == null) {
            return null;
        }
        return MessageDigest.getInstance(algorithm).digest(password.getBytes(UTF8));
    }

    /**
     * Creates an AES cipher for the key: a 16, 24 or 32 byte key is used as it is, any other key is
     * first hashed with SHA-256. The IV is the MD5 hash of the key.
     */
    static Cipher createCipher(byte[] key, int mode)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] aesKey = key.length == 16 || key.length == 24 || key.length == 32
                ? key
                : MessageDigest.getInstance("SHA-256").digest(key);
        byte[] iv = MessageDigest.getInstance("MD5").digest(aesKey);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        if (data == null) {
            return null;
        }
        return createCipher(key, Cipher.ENCRYPT_MODE).doFinal(data);
    }

    /**
     * Encrypts data with a key derived from the password, as Base64 text.
     */
    static String encryptWithPassword(String algorithm, String password, byte[] data) throws GeneralSecurityException {
        byte[] key = deriveKey(algorithm, password);
        if (key == null || data == null) {
            return null;
        }
        return Base64.encodeToString(encrypt(key, data), Base64.NO_WRAP);
    }
}
