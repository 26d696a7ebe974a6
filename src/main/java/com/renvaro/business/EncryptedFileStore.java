/*
 * Reads and writes text files, encrypting them with the current session's cipher when that session
 * holds an encryption key and using plain text otherwise. Both paths look up the credentials from
 * the CredentialsManager singleton on every call, so a file written while a key is present has to
 * be read back while the same key is present. readFile lets the checked cipher and IO exceptions
 * from decryptFile pass through, while writeFile rethrows any failure through rethrow without
 * declaring it.
 */
package com.renvaro.business;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import com.renvaro.common.FileUtils;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;

public final class EncryptedFileStore {


    /**
     * Returns the file's decoded contents; the choice between plain reading, decryption or refusal
     * is made entirely in decryptFile.
     */
    public static String readFile(final File persistedFile) throws AuthenticationException, EncryptionUnavailableException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        BufferedReader reader = null;
        FileReader fileReader = null;

        try {
            String persisted = "";
            persisted = decryptFile(persistedFile);
            return persisted;
        } finally {
            if (reader != null) reader.close();
            if (fileReader != null) fileReader.close();
        }
    }



    /**
     * Encrypts the UTF-8 bytes of data in a single doFinal call when the session has a key,
     * otherwise writes data as text; any exception, checked or not, reaches the caller unwrapped
     * through rethrow.
     */
    public static void writeFile(final String data, final File destination)
    {
        try {
            AuthSession credentials = CredentialsManager.getInstance().getCurrentCredentials();

            if (credentials != null && credentials.hasEncryptionKey()) {
                byte[] toWrite = credentials.getEncryptCipher().doFinal(data.getBytes("UTF-8"));

                if (!destination.exists()) {
                    destination.createNewFile();
                }

                FileUtils.writeBytes(destination, toWrite);
            } else {
                FileUtils.writeText(destination, data);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Three cases: no session reads plain text only when the config allows unencrypted access and
     * otherwise throws AuthenticationException; a session without a key reads plain text; a
     * session with a key streams the file through the decrypt cipher.
     */
    private static String decryptFile(final File file) throws AuthenticationException, EncryptionUnavailableException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        AuthSession credentials = CredentialsManager.getInstance().getCurrentCredentials();

        if (credentials == null) {
            if (!CredentialsManager.getInstance().getConfig().isUnencryptedAccessAllowed()) {
                throw new AuthenticationException();

            } else {
                return FileUtils.readText(file);
            }
        } else if (!credentials.hasEncryptionKey()) {
            return FileUtils.readText(file);
        } else {
            Cipher cipher = credentials.getDecryptCipher();

            FileInputStream fis = null;

            fis = new FileInputStream(file);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // opSize is the file length raised to at least one block, e.g. a 10-byte file with
                // a 16-byte block cipher gives 16, so the output buffer is sized for no less than
                // one block.
                int opSize = (int) file.length();

                if (opSize < cipher.getBlockSize()) {
                    opSize = cipher.getBlockSize();
                }

                // Input is read one block at a time, and the output buffer is reused from offset 0
                // on each round.
                byte[] buffer = new byte[cipher.getBlockSize()];
                byte[] output = new byte[cipher.getOutputSize(opSize)];
                int count = 0;

                while ((count = (fis.read(buffer))) != -1) {
                    // update returns how many plaintext bytes it wrote into output; only that many
                    // are copied, and the cipher may hold bytes back until doFinal.
                    baos.write(output, 0, cipher.update(buffer, 0, count, output));
                }

                // doFinal flushes whatever the cipher still holds; failures at this point surface
                // as the declared BadPaddingException or IllegalBlockSizeException.
                baos.write(cipher.doFinal());

                // Decoded as UTF-8, the same encoding writeFile uses before encrypting.
                return new String(baos.toByteArray(), "UTF-8");
            }
            finally {
                fis.close();

            }
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
