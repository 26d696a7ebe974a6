package com.renvaro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class ObservableListTest {

    private final List<CollectionChangedEvent> changes = new ArrayList<>();
    private final List<String> properties = new ArrayList<>();

    private final CollectionChangedListener collectionListener = new CollectionChangedListener() {
        @Override
        public void onCollectionChanged(CollectionChangedEvent event) {
            changes.add(event);
        }
    };

    private final PropertyChangedListener propertyListener = new PropertyChangedListener() {
        @Override
        public void onPropertyChanged(PropertyChangeEvent event) {
            properties.add(event.getPropertyName());
        }
    };

    @Test
    public void changesAreReportedToRegisteredListenersOnly() {
        ObservableList<String> list = new ObservableList<>();
        list.registerCollectionChangedListener(collectionListener);
        list.registerPropertyChangedListener(propertyListener);

        list.add("a");
        list.add(0, "b");
        list.set(1, "c");
        list.remove("b");
        list.clear();

        assertEquals(5, changes.size());
        assertChange(changes.get(0), CollectionAction.Add, 0, new Object[]{"a"});
        assertChange(changes.get(1), CollectionAction.Add, 0, new Object[]{"b"});
        assertChange(changes.get(2), CollectionAction.Replace, 1, new Object[]{"c"});
        assertEquals(CollectionAction.Remove, changes.get(3).getAction());
        assertEquals(0, changes.get(3).getOldIndex());
        assertEquals(CollectionAction.Reset, changes.get(4).getAction());
        assertTrue(changes.get(4).getSource() == list);
        assertEquals(List.of("Count", "Item[]", "Count", "Item[]", "Item[]", "Count", "Item[]", "Count", "Item[]"),
                properties);

        list.unregisterCollectionChangedListener(collectionListener);
        list.unregisterPropertyChangedListener(propertyListener);
        list.add("d");
        assertEquals(5, changes.size());
        assertEquals(9, properties.size());
    }

    private static void assertChange(CollectionChangedEvent event, CollectionAction action, int index, Object[] items) {
        assertEquals(action, event.getAction());
        assertEquals(index, event.getNewIndex());
        assertArrayEquals(items, event.getNewItems());
    }
}
