package com.renvaro.common;

import java.util.EventObject;

/**
 * Each constructor accepts only the actions it can describe and throws
 * UnsupportedOperationException for any other. Unset indexes stay -1 and unset item arrays stay
 * null.
 */
public class CollectionChangedEvent extends EventObject {

    private CollectionAction action;

    private int newIndex = -1;
    private int oldIndex = -1;

    private Object[] oldItems;
    private Object[] newItems;

    /**
     * Specifies the type of change that occurred
     *
     * @param collection - the collection in which the change occurred
     * @param action     - the type of change that occurred
     * @throws UnsupportedOperationException
     */
    public CollectionChangedEvent(Object collection, CollectionAction action) {
        super(collection);
        // A Reset carries no items or indexes.
        if (action != CollectionAction.Reset) {
            throw new UnsupportedOperationException(String.format("Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor", CollectionAction.Reset.name()));
        }

        this.action = action;
    }

    /**
     * Details the type of change that has occurred along with the details of the item that has changed
     *
     * @param collection - the collection in which the change occurred
     * @param action     - the type of change that occurred
     * @param item       - the item that has been changed
     * @param index      - the index of the item that has changed
     */
    public CollectionChangedEvent(Object collection,
                                  CollectionAction action, Object item, int index) {
        super(collection);
        // Add fills only newItems and newIndex, and Remove fills only oldItems and oldIndex. The
        // other pair stays null and -1.
        if ((action == CollectionAction.Add) || (action == CollectionAction.Remove)) {
            this.action = action;
            if (action == CollectionAction.Add) {
                this.newItems = new Object[]{item};
                this.newIndex = index;
            } else {
                this.oldItems = new Object[]{item};

                this.oldIndex = index;
            }
        } else {
            throw new UnsupportedOperationException("NotifyCollectionChangedEventArgs constructor only supports Add or Remove");
        }
    }

    /**
     * Details the type of change that has occurred along with the details of the previous and new item that changed
     *
     * @param collection - the collection in which the change occurred
     * @param action     - the type of change that occurred
     * @param oldItem    - the previous item that was replaced
     * @param newItem    - the new item that replaced the old one
     * @param oldIndex   - the index of the item that has changed
     */
    public CollectionChangedEvent(Object collection,
                                  CollectionAction action, Object newItem, Object oldItem,
                                  int oldIndex) {
        super(collection);
        if (action != CollectionAction.Replace) {
            throw new UnsupportedOperationException(String.format("Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor", CollectionAction.Replace.name()));
        }

        this.action = action;
        // Each item is wrapped in a one-element array, matching the Add and Remove forms.
        this.newItems = new Object[]{newItem};
        this.oldItems = new Object[]{oldItem};
        // The replaced position is reported through newIndex, and oldIndex keeps its default of
        // -1.
        this.newIndex = oldIndex;

    }

    public CollectionAction getAction() {
        return this.action;
    }

    public Object[] getNewItems() {
        return this.newItems;
    }

    public int getNewIndex() {
        return this.newIndex;
    }

    public int getOldIndex() {
        return this.oldIndex;
    }

}
