package com.renvaro.common;

import java.text.Normalizer;

/**
 * Static string helpers
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Whether the string is null or has no characters
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Whether the string is null, empty or whitespace only
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Joins the parts, without a separator, into one string
     */
    public static String concat(CharSequence... parts) {
        StringBuilder builder = new StringBuilder();
        for (CharSequence part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * Null-safe comparison of two strings; null sorts before any string
     *
     * @return 0 when equal, a negative number when a sorts first, a positive number otherwise
     */
    public static int compare(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }

    /**
     * The part of the string before the first separator, or the whole string when there is none
     */
    public static String substringBefore(String value, char separator) {
        return substringBefore(value, String.valueOf(separator));
    }

    /**
     * The part of the string before the first separator, or the whole string when there is none
     */
    public static String substringBefore(String value, String separator) {
        int index = value.indexOf(separator);
        return index < 0 ? value : value.substring(0, index);
    }

    /**
     * The part of the string after the first separator, or an empty string when there is none
     */
    public static String substringAfter(String value, char separator) {
        int index = value.indexOf(separator);
        return index < 0 ? "" : value.substring(index + 1);
    }

    /**
     * The part of the string after the last separator, or an empty string when there is none
     */
    public static String afterLast(String value, char separator) {
        int index = value.lastIndexOf(separator);
        return index < 0 ? "" : value.substring(index + 1);
    }

    /**
     * Joins the items into one string, with the separator between them
     */
    public static String join(String separator, String[] items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * The string without the prefix, when it starts with it
     */
    public static String removePrefix(String value, String prefix) {
        return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    /**
     * The string without any of the given characters
     *
     * @param value the string to clean
     * @param chars the characters to remove
     */
    public static String sanitise(String value, String chars) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (chars.indexOf(c) < 0) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * The string in Unicode normal form C (composed characters)
     */
    public static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFC);
    }
}
