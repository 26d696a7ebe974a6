/*
 * Unpacks a PropertyChangeEvent into its name, old value and new value for onPropertyChanged. Both
 * values are cast to String.
 */
package com.renvaro.business;

import com.renvaro.common.EventDispatcher;

import java.beans.PropertyChangeEvent;

public class PropertyChangeDispatcher extends EventDispatcher<PropertyChangeListener, PropertyChangeEvent> {
    @Override
    protected void notifyListener(PropertyChangeListener listener, PropertyChangeEvent event) {
        listener.onPropertyChanged(event.getPropertyName(), (String) event.getOldValue(), (String) event.getNewValue());
    }
}
