package com.renvaro.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Static file helpers; text is read and written as UTF-8
 */
public final class FileUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileUtils() {
    }

    /**
     * Reads the whole file
     */
    public static byte[] readBytes(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream((int) file.length());
            IoUtils.copy(input, output);
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * Reads the whole file as text
     */
    public static String readText(File file) throws IOException {
        return new String(readBytes(file), UTF8);
    }

    /**
     * Reads the file's lines, without their line ends
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    /**
     * Writes the text to the file, replacing its content
     */
    public static void writeText(File file, String text) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF8);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /**
     * Writes the bytes to the file, replacing its content
     */
    public static void writeBytes(File file, byte[] data) throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            output.write(data);
        } finally {
            output.close();
        }
    }

    /**
     * Copies the source file to the destination file, replacing its content
     */
    public static void copy(File source, File destination) throws IOException {
        InputStream input = new FileInputStream(source);
        try {
            OutputStream output = new FileOutputStream(destination);
            try {
                IoUtils.copy(input, output);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Deletes a file or directory; a directory that is not empty is only deleted when recursive
     *
     * @return true when the file no longer exists
     */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, true);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Creates the directory and any missing parent directories
     *
     * @return true when the directory exists afterwards
     */
    public static boolean createDirectory(File directory) {
        return directory.mkdirs() || directory.isDirectory();
    }

    /**
     * The files and directories directly inside the directory; empty when it cannot be listed
     */
    public static Collection<File> listFiles(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(files);
    }

    /**
     * The file name of a path without its last extension, e.g. "a/b.c.txt" -> "b.c"
     */
    public static String getBaseName(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The last extension of a path, with its dot, e.g. "a/b.c.txt" -> ".txt"; empty when there is none
     */
    public static String getExtension(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Whether the file name of a path has an extension
     */
    public static boolean hasExtension(String path) {
        return getName(path).lastIndexOf('.') >= 0;
    }

    /**
     * The name with the extension appended, e.g. ("id", "task") -> "id.task"
     *
     * @param extension the extension, without its dot
     */
    public static String withExtension(String name, String extension) {
        return name + "." + extension;
    }

    /**
     * The file name part of a path (after the last / or \)
     */
    public static String getName(String path) {
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(separator + 1);
    }
}
