/*
 * Extends ArrayList so that clear, add, remove and set change the contents first and then notify
 * two separate listener sets. Property listeners receive "Count" and "Item[]" events, and
 * collection listeners receive one CollectionChangedEvent describing the change. The overridden
 * mutators check for reentrancy before touching the list, and fire property events before the
 * collection event.
 */
package com.renvaro.common;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * An array list with notification of added / removed items
 *
 * @param <T>
 */
public class ObservableList<T> extends ArrayList<T> implements GroupItemContainer, Observable {

    private ChangeDispatcher propertyChangedDispatcher = new ChangeDispatcher();
    private CollectionChangedDispatcher collectionChangedDispatcher = new CollectionChangedDispatcher();
    /**
     * While true, checkNotReentrant makes each overridden mutator throw before the list changes.
     */
    private boolean raisingEvent;

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener propertyChangedListener) {
        propertyChangedDispatcher.addListener(propertyChangedListener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener propertyChangedListener) {
        propertyChangedDispatcher.removeListener(propertyChangedListener);
    }

    @Override
    public void registerCollectionChangedListener(CollectionChangedListener collectionChangedListener) {
        collectionChangedDispatcher.addListener(collectionChangedListener);
    }

    @Override
    public void unregisterCollectionChangedListener(CollectionChangedListener collectionChangedListener) {
        collectionChangedDispatcher.removeListener(collectionChangedListener);
    }

    private void checkNotReentrant() {
        if (raisingEvent) {
            throw new IllegalStateException("Cannot change ObservableCollection during the handling of an event.");
        }
    }

    /**
     * Clears the ArrayList and notifies the implementer that is collection as changed
     */
    @Override
    public void clear() {
        // check we are not already in a change loop
        checkNotReentrant();
        // The list is emptied before notifying, so listeners see the cleared list; a Reset event
        // carries no items, and both of its indexes stay -1.
        super.clear();

        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        notifyCollectionChanged(new CollectionChangedEvent(this, CollectionAction.Reset));
    }

    @Override
    public boolean add(T object) {
        // Appending goes through add(int, T) at index size(), for example index 3 for a three-item
        // list, so one path does the notifying.
        add(size(), object);
        return true;
    }

    @Override

    public void add(int index, T element) {
        checkNotReentrant();
        super.add(index, element);
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        notifyCollectionChanged(new CollectionChangedEvent(this, CollectionAction.Add, element,
                index));
    }

    @SuppressWarnings("unchecked")
    @Override
    public T remove(int index) {
        checkNotReentrant();
        // Removing first lets the event carry the actual removed value; a bad index throws before
        // any event.
        T removed = super.remove(index);
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        notifyCollectionChanged(new CollectionChangedEvent(this, CollectionAction.Remove,
                removed, index));
        return removed;
    }

    @Override
    public boolean remove(Object object) {
        checkNotReentrant();
        // The index is taken before removal, while the element is still present; a missing element
        // gives -1.
        int index = this.indexOf(object);
        boolean removed = super.remove(object);
        // Nothing matched, so the list is unchanged and no events fire.
        if (!removed) {
            return false;
        }
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        // The event holds the argument, which equals the removed element but may be a different
        // instance.
        notifyCollectionChanged(new CollectionChangedEvent(this, CollectionAction.Remove,
                object, index));
        return removed;
    }

    @Override
    public T set(int index, T element) {
        checkNotReentrant();
        T removed = super.set(index, element);
        // Replacing keeps the size, so "Count" is not raised.
        notifyPropertyChanged("Item[]");
        // The new item comes before the old item here; the index becomes the event's new index,
        // and its old index stays -1.
        notifyCollectionChanged(new CollectionChangedEvent(this, CollectionAction.Replace,
                element, removed, index));
        return removed;
    }

    /**
     * Dispatch an individual property changed although no property really exists
     *
     * @param propertyName - the name of the property that has changed
     */
    private void notifyPropertyChanged(String propertyName) {
        // No event is built when nobody listens; old and new values are null, so only the name
        // tells what changed.
        if (propertyChangedDispatcher.hasListeners()) {
            propertyChangedDispatcher.fire(new PropertyChangeEvent(this, propertyName, null,
                    null));
        }
    }

    /**
     * Dispatch a collection changed event
     *
     * @param event
     */
    private void notifyCollectionChanged(CollectionChangedEvent event) {
        if (collectionChangedDispatcher.hasListeners()) {
            collectionChangedDispatcher.fire(event);
        }
    }

}
