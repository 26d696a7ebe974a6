/*
 * Marshaller for lists of UserMessage: it gives the ServiceTypeListMarshaller base the list
 * element name and namespace, the ArrayOfUserMessage list class, and the item element name,
 * namespace and class. GetUserMessagesResponse holds one instance and registers it for its result
 * element.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class UserMessageList extends ServiceTypeListMarshaller<UserMessage> {
    /**
     * Both list and item namespace are the shared messaging namespace.
     */
    private final String namespace = MessagingService.namespace;
    private final String name;

    public UserMessageList() {
        this.name = "ArrayOfUserMessageStatus";
    }

    /**
     * GetUserMessagesResponse passes GetUserMessagesResult here, so the list is read under that
     * element name.
     */
    public UserMessageList(String name) {
        this.name = name;
    }

    @Override
    protected String getNamespace() {
        return this.namespace;
    }

    @Override
    protected String getListName() {
        return this.name;
    }

    @Override
    protected Class<? extends ServiceTypeList<UserMessage>> getListType() {
        return ArrayOfUserMessage.class;
    }

    @Override
    protected String getItemNamespace() {
        return MessagingService.namespace;
    }

    @Override
    protected String getItemName() {
        return "UserMessage";
    }

    @Override
    protected Class<UserMessage> getItemType() {
        return UserMessage.class;
    }
}
