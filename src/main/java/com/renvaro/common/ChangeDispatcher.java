/*
 * Adapts the generic EventDispatcher to PropertyChangedListener by forwarding a dispatched event
 * unchanged to onPropertyChanged.
 */
package com.renvaro.common;

import java.beans.PropertyChangeEvent;

public class ChangeDispatcher extends EventDispatcher<PropertyChangedListener, PropertyChangeEvent> {
    @Override
    protected void notifyListener(PropertyChangedListener listener, PropertyChangeEvent event) {
        listener.onPropertyChanged(event);
    }
}
