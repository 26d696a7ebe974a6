package com.renvaro.common;

/**
 * An event carrying data
 *
 * @param <T> the type of the data
 */
public class DataEvent<T> extends Event<T> {

    public DataEvent(Object source, T value) {
        super(source, value);
    }
}
