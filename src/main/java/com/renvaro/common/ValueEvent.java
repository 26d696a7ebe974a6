package com.renvaro.common;

/**
 * An event carrying a value
 *
 * @param <T> the type of the value
 */
public class ValueEvent<T> extends Event<T> {

    public ValueEvent(Object source, T value) {
        super(source, value);
    }
}
