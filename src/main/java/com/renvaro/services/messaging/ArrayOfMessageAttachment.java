/*
 * List type for MessageAttachment items: it names the list ArrayOfMessageAttachment and tells the
 * ServiceTypeList base the element name and class used for each item.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class ArrayOfMessageAttachment extends ServiceTypeList<MessageAttachment> {
    public ArrayOfMessageAttachment() {
        super("ArrayOfMessageAttachment");
    }

    @Override
    protected String getElementName() {
        return "MessageAttachment";
    }

    @Override
    protected Class<? extends ServiceType> getElementType() {
        return MessageAttachment.class;
    }
}
