/*
 * List type for UserMessage items, named ArrayOfUserMessage, giving the ServiceTypeList base the
 * element name and class for each item.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class ArrayOfUserMessage extends ServiceTypeList<UserMessage> {
    public ArrayOfUserMessage() {
        super("ArrayOfUserMessage");
    }

    /**
     * Overridden here, unlike in ArrayOfMessageAttachment, which keeps the base namespace.
     */
    @Override
    protected String getDefaultNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
    }

    @Override
    protected String getElementName() {
        return "UserMessage";
    }

    @Override
    protected Class<? extends ServiceType> getElementType() {
        return UserMessage.class;
    }
}
