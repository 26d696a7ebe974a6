package com.renvaro.common;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {

    /**
     * Returns true if Predicate returns true for any element in the specified sequence
     *
     * @param <TSource> - The type of the elements of source
     * @param source    - the source list to search through
     * @param predicate - the predicate to be tested on the list
     * @return true if a single element was matched
     */
    public static <TSource> boolean any(List<TSource> source,
                                        Predicate<TSource, Boolean> predicate) {
        // An empty list returns false without calling the predicate. A null list throws
        // NullPointerException from the loop.
        for (TSource t : source) {
            if (predicate.evaluate(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces the set union of two lists
     *
     * @param <T>    - The type of the elements of sources
     * @param first  - the first set of objects
     * @param second - the second set of objects
     * @return a list that contains the elements from both input sequences, excluding duplicates
     */
    public static <T> List<T> union(List<T> first, List<T> second) {
        // Duplicates already inside first are kept. Only items of second already present, by
        // equals, are skipped. Each contains call scans the result, so the cost grows with the
        // product of the two sizes.
        List<T> result = new ArrayList<>(first);
        for (T item : second) {
            if (result.contains(item) == false) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the first element of a sequence that satisfies a specified condition
     *
     * @param source    - the list of items
     * @param predicate - the predicate to be called on the object
     * @return the first item on the list that the predicate returned true on, returns null if no elements match the predicate
     */
    public static <T> T first(List<T> source, Predicate<T, Boolean> predicate) {
        com.renvaro.common.Preconditions.checkNotNull(source, "source");
        com.renvaro.common.Preconditions.checkNotNull(predicate, "predicate");

        for (T t : source) {
            if (predicate.evaluate(t)) {
                return t;
            }
        }
        // A null result also arises when the first matching element is itself null.
        return null;
    }

    /**
     * Produces a list holding the elements of the first list followed by those of the second,
     * duplicates included
     *
     * @param first  - the first list
     * @param second - the second list
     * @return a new list with the elements of both lists
     */
    public static <T> List<T> concat(List<T> first, List<T> second) {
        // Always returns a new list, and neither input is modified.
        List<T> result = new ArrayList<>(first);
        result.addAll(second);
        return result;
    }
}
