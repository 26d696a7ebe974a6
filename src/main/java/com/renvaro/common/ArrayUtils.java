package com.renvaro.common;

import java.util.Arrays;

/**
 * Array helpers
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A new array holding the items of first followed by the items of each of rest
     */
    @SafeVarargs
    public static <T> T[] concat(T[] first, T[]... rest) {
        int length = first.length;
        for (T[] array : rest) {
            length += array.length;
        }
        T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
