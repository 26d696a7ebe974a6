/*
 * Marshaller for lists of MessageAttachment: it gives the ServiceTypeListMarshaller base the list
 * element name and namespace, the ArrayOfMessageAttachment list class, and the item element name,
 * namespace and class. UserMessage uses it for its Attachments element.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class MessageAttachmentList extends ServiceTypeListMarshaller<MessageAttachment> {
    /**
     * Both the list and its items use the shared messaging namespace.
     */
    private final String namespace = MessagingService.namespace;
    private final String name;

    public MessageAttachmentList() {
        // Default name matches the list type's own name, ArrayOfMessageAttachment.
        this.name = "ArrayOfMessageAttachment";
    }

    /**
     * For lists stored under a field name; UserMessage passes Attachments.
     */
    public MessageAttachmentList(String name) {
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
    protected Class<? extends ServiceTypeList<MessageAttachment>> getListType() {
        return ArrayOfMessageAttachment.class;
    }

    @Override
    protected String getItemNamespace() {
        return MessagingService.namespace;
    }

    @Override
    protected String getItemName() {
        return "MessageAttachment";
    }

    @Override
    protected Class<MessageAttachment> getItemType() {
        return MessageAttachment.class;
    }
}
