package com.renvaro.common;

/**
 * An object that notifies listeners when its properties change
 */
public interface PropertyChangedNotifier extends Observable {
}
