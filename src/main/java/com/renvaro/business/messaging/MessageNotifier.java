/*
 * Connects the generic EventDispatcher to MessageListener by forwarding each dispatched event,
 * carrying the message list, to that listener's onMessagesChanged.
 */
package com.renvaro.business.messaging;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

import java.util.List;

public class MessageNotifier extends EventDispatcher<MessageListener, Event<List<Message>>>
{
    @Override
    protected void notifyListener(MessageListener listener, Event<List<Message>> event)
    {
        listener.onMessagesChanged(event);
    }
}
