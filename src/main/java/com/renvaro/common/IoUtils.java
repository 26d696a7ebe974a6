package com.renvaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {

    /**
     * reads from the Inputstream until done and streams and writes the contents back to the specified output stream
     *
     * @param input - the input stream to be read from
     * @throws IOException       if the InputStream or OutputStream are closed or there is a error writing to the Output Stream.
     * @param output
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        // Long.MAX_VALUE acts as no limit, so copying continues until the stream ends.
        return copyUpTo(input, output, Long.MAX_VALUE);
    }

    /**
     * Method used to read from the Inputstream until specified bytes has been retrieved or done and streams and writes the contents back to the specified output stream
     *
     * @param input - the input stream to be read from
     * @throws IOException       if the InputStream or OutputStream are closed or there is a error writing to the Output Stream.
     * @param output
     * @param maxSizeBytes
     */
    public static long copyUpTo(InputStream input, OutputStream output, long maxSizeBytes) throws IOException {
        Preconditions.checkNotNull(input, "input");
        Preconditions.checkNotNull(output, "output");

        // A maxSizeBytes of zero or less copies nothing and returns 0.
        long remainder = maxSizeBytes;
        long count = 0L;
        if (remainder > 0) {
            // The buffer never exceeds either 16384 bytes or the limit.
            int sizePerIteration = (int) Math.min(remainder, 16384);
            byte[] buffer = new byte[sizePerIteration];
            int length = sizePerIteration;
            while (remainder > 0) {
                length = input.read(buffer, 0, length);
                // A read returning 0 or -1 ends the copy, so an empty read is treated like end of
                // stream.
                if (length <= 0) {
                    break;
                }
                remainder -= length;
                count += length;
                output.write(buffer, 0, length);
                // Shrinks the final read so the limit is never passed. With a limit of 20000, the
                // first read asks for up to 16384 bytes, and if it gets them all the next asks for
                // 3616.
                length = (int) Math.min(remainder, sizePerIteration);
            }
        }
        return count;
    }

    /**
     * Method used to read from the reader until done and streams and writes the contents back to the specified writer
     *
     * @param reader - the reader to be read from
     * @param writer - the writer to write to
     * @throws IOException if the writer or reader are closed or there is a error writing or reading
     */
    public static long copyText(Reader reader, Writer writer) throws IOException {
        Preconditions.checkNotNull(reader, "reader");
        Preconditions.checkNotNull(writer, "writer");
        char[] buffer = new char[8192];
        long count = 0L;
        int length;
        // A read returning 0 or -1 stops the loop.
        while ((length = reader.read(buffer)) > 0) {
            count += length;
            writer.write(buffer, 0, length);
        }
        // The writer is flushed but neither side is closed, so closing stays with the caller.
        writer.flush();

        return count;
    }

}
