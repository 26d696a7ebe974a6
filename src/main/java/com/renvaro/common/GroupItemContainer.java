package com.renvaro.common;

/**
 * A collection that notifies listeners when items are added, removed or replaced
 */
public interface GroupItemContainer {

    void registerCollectionChangedListener(CollectionChangedListener listener);

    void unregisterCollectionChangedListener(CollectionChangedListener listener);
}
