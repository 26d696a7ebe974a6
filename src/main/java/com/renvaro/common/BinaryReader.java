package com.renvaro.common;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian numbers from a stream (as .NET's BinaryReader)
 */
public class BinaryReader implements Closeable {

    private final InputStream input;

    public BinaryReader(InputStream input) {
        this.input = input;
    }

    public byte readByte() throws IOException {
        int value = input.read();
        if (value < 0) {
            throw new EOFException();
        }
        return (byte) value;
    }

    public short readShort() throws IOException {
        int low = readByte() & 0xff;
        int high = readByte() & 0xff;
        return (short) ((high << 8) | low);
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
