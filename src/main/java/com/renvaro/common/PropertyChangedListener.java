package com.renvaro.common;

import java.beans.PropertyChangeEvent;

/**
 * Listener interface for property changed events
 */
public interface PropertyChangedListener {
    /**
     * Occurs when the value of a property is changed.
     *
     * @param event The event data of the property change
     */
    void onPropertyChanged(PropertyChangeEvent event);
}
