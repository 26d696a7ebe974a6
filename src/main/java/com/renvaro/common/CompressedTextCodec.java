package com.renvaro.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of task data, log files and reference-data files
 */
public final class CompressedTextCodec {

    private CompressedTextCodec() {
    }

    /**
     * Gzips the data
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        try {
            gzip.write(data);
        } finally {
            gzip.close();
        }
        return output.toByteArray();
    }

    /**
     * Gzips the content of the file into memory
     */
    public static ByteArrayOutputStream compressFile(File file) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = new FileInputStream(file);
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(output);
            try {
                IoUtils.copy(input, gzip);
            } finally {
                gzip.close();
            }
        } finally {
            input.close();
        }
        return output;
    }

    /**
     * Unzips gzipped data
     */
    public static byte[] decompress(byte[] data) throws IOException {
        InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            IoUtils.copy(gzip, output);
            return output.toByteArray();
        } finally {
            gzip.close();
        }
    }

    /**
     * Unzips gzipped UTF-8 text
     */
    public static String decompressToString(byte[] data) throws IOException {
        return new String(decompress(data), "UTF-8");
    }

    /**
     * Unzips the gzipped source file into the destination file
     */
    public static void decompressFile(File source, File destination) throws IOException {
        InputStream gzip = new GZIPInputStream(new FileInputStream(source));
        try {
            OutputStream output = new FileOutputStream(destination);
            try {
                IoUtils.copy(gzip, output);
            } finally {
                output.close();
            }
        } finally {
            gzip.close();
        }
    }
}
