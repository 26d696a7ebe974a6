package com.renvaro.business;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

import java.util.List;

public class FormsListNotifier extends EventDispatcher<FormsListListener, Event<List<FormDetails>>> {

    @Override
    protected void notify(FormsListListener subscriber, Event<List<FormDetails>> eventData) {
        if (eventData.getData() == null)
            subscriber.onFormsEmpty();
        else
            subscriber.onFormsLoaded(eventData.getData());
    }

}
