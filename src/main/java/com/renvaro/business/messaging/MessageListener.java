/*
 * Callback that receives the current message list whenever the message set changes.
 */
package com.renvaro.business.messaging;

import com.renvaro.common.Event;

import java.util.List;

public interface MessageListener
{
    void onMessagesChanged(Event<List<Message>> event);
}
