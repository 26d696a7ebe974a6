package com.renvaro.common;

/**
 * An event that its listeners can cancel
 *
 * @param <T> the type of the value
 */
public class CancelEvent<T> extends Event<T> {

    private boolean cancelled;

    /**
     * Creates a new event
     *
     * @param source    the object on which the event occurred
     * @param value     the value the event carries
     * @param cancelled the initial cancelled state
     */
    public CancelEvent(Object source, T value, boolean cancelled) {
        super(source, value);
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
