package com.renvaro.common;

import java.util.EventObject;

/**
 * An event carrying a single value
 *
 * @param <T> the type of the value
 */
public class Event<T> extends EventObject {

    private final T value;

    /**
     * Creates a new event
     *
     * @param source the object on which the event occurred
     * @param value  the value the event carries
     */
    public Event(Object source, T value) {
        super(source);
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
