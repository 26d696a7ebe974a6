package com.renvaro.common;

/**
 * A function evaluated on an item
 *
 * @param <T> the item type
 * @param <R> the result type
 */
public interface Predicate<T, R> {

    R evaluate(T item);
}
