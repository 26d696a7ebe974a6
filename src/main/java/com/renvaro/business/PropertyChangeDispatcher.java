package com.renvaro.business;

import com.renvaro.common.EventDispatcher;

public class PropertyChangeDispatcher extends EventDispatcher<PropertyChangeListener, PropertyChangeEvent> {
    @Override
    protected void notifyListener(PropertyChangeListener listener, PropertyChangeEvent event) {
        listener.onPropertyChanged(event.getKey(), event.getOldValue(), event.getNewValue());
    }
}
