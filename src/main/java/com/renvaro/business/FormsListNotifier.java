/*
 * Dispatches form list events: a null list goes to onFormsEmpty, and any other list, including an
 * empty one, goes to onFormsLoaded.
 */
package com.renvaro.business;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

import java.util.List;

public class FormsListNotifier extends EventDispatcher<FormsListListener, Event<List<FormDetails>>> {

    @Override
    protected void notifyListener(FormsListListener subscriber, Event<List<FormDetails>> eventData) {
        if (eventData.getValue() == null)
            subscriber.onFormsEmpty();
        else
            subscriber.onFormsLoaded(eventData.getValue());
    }

}
