package com.renvaro.logging;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/***
 * Static class used for generation of a Password Based Key (PBK) from a specific algorithm and number of iterations
 */
public final class Pbkdf2 {

  /**
   * Derives key using algorithm with iterations, and returns bytes.
   * @param algorithm digest algorithm name, e.g. SHA1
   * @param password string password to be derived.
   * @param salt random bytes used to perturb derivation
   * @param iterations number of iterations of algorithm
   * @param requiredLength length of bytes required for the returned key
   */
  public static byte[] deriveKey(String algorithm, final String password, final byte[] salt, final int iterations,
      final int requiredLength) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    return deriveKey(algorithm, password.getBytes("UTF-8"), salt, iterations, requiredLength);
  }

  /**
   * Derives key using algorithm with iterations, and returns bytes.
   * @param algorithm digest algorithm name, e.g. SHA1
   * @param password bytes password to be derived.
   * @param salt random bytes used to perturb derivation
   * @param iterations number of iterations of algorithm
   * @param requiredLength length of bytes required for the returned key
   */
  public static byte[] deriveKey(String algorithm, byte[] password, final byte[] salt, final int iterations,
      final int requiredLength) throws NoSuchAlgorithmException {
    // Block output is fixed at 20 bytes, the SHA-1 digest size, and the HMAC pads assume a 64-byte
    // digest block.
    final int hLen = 20;
    // Rounds up to whole blocks: requiredLength 32 gives 2 blocks, and the first 32 of 40 bytes
    // are returned.
    final int iBlocks = ((requiredLength + hLen - 1) / hLen);

    // Four extra bytes hold the big-endian block counter that follows the salt.
    final byte[] iSalt = new byte[salt.length + 4];
    System.arraycopy(salt, 0, iSalt, 0, salt.length);

    byte[] derivedKey = new byte[iBlocks * hLen];
    int currentOffset = 0;

    // Digests for the inner and outer HMAC passes
    final MessageDigest mdIN = getDigest(algorithm);
    final MessageDigest mdOUT = getDigest(algorithm);
    
    // HMAC hashes keys longer than the 64-byte block first; shorter keys are zero-padded to 64.
    if (password.length > 64) {
      password = mdIN.digest(password);
    }
    // HMAC
    final byte[] K = new byte[64];
    System.arraycopy(password, 0, K, 0, password.length);
    final byte[] tempIN = new byte[64];
    final byte[] tempOUT = new byte[64];
    // Inner and outer HMAC pads
    for (int i = 0; i < 64; i++) {
      tempIN[i] = (byte) (K[i] ^ 0x36);
      tempOUT[i] = (byte) (K[i] ^ 0x5c);
    }

    for (int index = 0; index != iBlocks; index++) {
      incrementCounter(iSalt, salt.length);
      // The first round hashes salt||counter; each later round hashes the previous output.
      byte[] tempDigestOUT = iSalt;
      for (int count = 0; count < iterations; count++) {
        mdIN.reset();
        mdIN.update(tempIN, 0, 64);
        mdIN.update(tempDigestOUT, 0, tempDigestOUT.length);
        final byte[] temp = mdIN.digest();

        mdOUT.reset();
        mdOUT.update(tempOUT, 0, 64);
        mdOUT.update(temp, 0, temp.length);
        tempDigestOUT = mdOUT.digest();
        // Every round's output is XORed into the same 20-byte block of the result.
        xorBlock(tempDigestOUT, 0, hLen, derivedKey, currentOffset);
      }
      currentOffset += hLen;
    }
    final byte[] dk = new byte[requiredLength];
    System.arraycopy(derivedKey, 0, dk, 0, requiredLength);
    return dk;
  }

  private static void xorBlock(byte[] a, final int position, final int size, final byte[] derivedKey,
      final int offset) {
    final int loopEnd = position + size;
    int j = offset;
    for (int i = position; i != loopEnd; i++) {
      derivedKey[j] ^= a[i];
      j++;
    }
  }

  private static void incrementCounter(final byte[] array, final int position) {
    // Big-endian increment with carry, so the first call sets the counter to 1.
    if (++array[position + 3] != 0) return;
    if (++array[position + 2] != 0) return;
    if (++array[position + 1] != 0) return;
    ++array[position + 0];
  }

 private static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException
  {
    return MessageDigest.getInstance(algorithm);
  }
}
