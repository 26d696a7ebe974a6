package com.renvaro.common;

/**
 * An object that notifies listeners when its properties change
 */
public interface Observable {

    void registerPropertyChangedListener(PropertyChangedListener listener);

    void unregisterPropertyChangedListener(PropertyChangedListener listener);
}
