package com.renvaro.common;

/**
 * Converts numbers to bytes in little-endian order (as .NET's BitConverter)
 */
public final class BitConverter {

    private BitConverter() {
    }

    public static byte[] getBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }
}
