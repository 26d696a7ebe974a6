package com.renvaro.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream over a protected reference-data file (data lists, data trees, schedules).
 * No protection format exists in the code: the reference-data files are produced by our own
 * stand-in server as plain content, so this is a pass-through stream and initialize() has
 * no header to read.
 */
public class ProtectedInputStream extends FilterInputStream {

    public ProtectedInputStream(InputStream input) {
        super(input);
    }

    /**
     * Prepares the stream for reading; a no-op, as the files carry no protection header
     */
    public void initialize() throws IOException {
    }
}
