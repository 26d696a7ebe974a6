package com.renvaro.common;

import java.util.EventObject;

/**
 * An event that only tells its listeners that something changed
 */
public class ChangeEventArgs extends EventObject {

    // EventObject rejects a null source, and callers give none
    private static final Object NO_SOURCE = new Object();

    public ChangeEventArgs() {
        super(NO_SOURCE);
    }
}
