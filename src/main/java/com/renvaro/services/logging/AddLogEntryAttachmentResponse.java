/*
 * Empty response for AddLogEntryAttachment: it has no fields, so its property count is zero and
 * every index-based accessor throws IndexOutOfBoundsException for any index.
 */
package com.renvaro.services.logging;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class AddLogEntryAttachmentResponse extends ServiceResponse {
    public AddLogEntryAttachmentResponse() {
        super("AddLogEntryAttachmentResponse");
    }

    static void registerTypes(RequestEnvelope envelope) {
        envelope.a("http://tempuri.org/",
                "AddLogEntryAttachmentResponse",
                AddLogEntryAttachmentResponse.class);
    }

    @Override
    public Object getProperty(int i) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object object) {
        throw new IndexOutOfBoundsException();
    }
}
