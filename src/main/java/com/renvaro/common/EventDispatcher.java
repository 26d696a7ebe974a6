package com.renvaro.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a list of listeners and delivers events to each of them. The list is copy-on-write,
 * so listeners may register or unregister while an event is being delivered.
 *
 * @param <L> the listener type
 * @param <E> the event type
 */
public abstract class EventDispatcher<L, E> {

    private final List<L> listeners = new CopyOnWriteArrayList<L>();

    /**
     * Registers a listener
     *
     * @param listener the listener to add
     */
    public void addListener(L listener) {
        listeners.add(listener);
    }

    /**
     * Unregisters a listener
     *
     * @param listener the listener to remove
     */
    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    /**
     * Whether any listener is registered
     *
     * @return true when at least one listener is registered
     */
    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * Whether the listener is registered
     *
     * @param listener the listener to look for
     * @return true when the listener is registered
     */
    public boolean contains(L listener) {
        return listeners.contains(listener);
    }

    /**
     * Delivers the event to every registered listener
     *
     * @param event the event to deliver
     */
    public void fire(E event) {
        for (L listener : listeners) {
            notifyListener(listener, event);
        }
    }

    /**
     * Delivers the event to a single listener
     *
     * @param listener the listener to notify
     * @param event    the event to deliver
     */
    protected abstract void notifyListener(L listener, E event);
}
