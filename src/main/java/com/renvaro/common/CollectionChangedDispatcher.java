/*
 * Adapts the generic EventDispatcher to CollectionChangedListener, forwarding a dispatched event
 * unchanged to onCollectionChanged.
 */
package com.renvaro.common;

public class CollectionChangedDispatcher extends EventDispatcher<CollectionChangedListener, CollectionChangedEvent> {
    @Override
    protected void notifyListener(CollectionChangedListener listener, CollectionChangedEvent event) {
        listener.onCollectionChanged(event);
    }
}
