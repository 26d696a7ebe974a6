package com.renvaro.common;

/**
 * Listener interface for collection changed events
 */
public interface CollectionChangedListener {
    /**
     * Occurs when items are added to, removed from or replaced in a collection
     *
     * @param event the details of the change
     */
    void onCollectionChanged(CollectionChangedEvent event);
}
