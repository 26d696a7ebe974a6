/*
 * One file attached to a user message: a name at index 0 and binary content at index 1, the
 * content exchanged as Base64 text. getProperty encodes the bytes and setProperty decodes them, so
 * the field itself always holds raw bytes.
 */
package com.renvaro.services.messaging;

import android.util.Base64;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class MessageAttachment extends ServiceType {
    private String name;
    /**
     * Raw attachment bytes; the Base64 form exists only at the property boundary.
     */
    private byte[] content;

    public MessageAttachment() {
        super("MessageAttachment");
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.name;
            case 1:
                // Requires content to be set, as the bytes go straight to Base64.encodeToString;
                // flag 0 means Base64.DEFAULT.
                return Base64.encodeToString(content, 0);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch (i) {
            case 0: {
                propertyInfo.h = "Name";
                propertyInfo.l = g.b;
                return;
            }
            case 1: {
                propertyInfo.h = "Content";
                propertyInfo.l = g.b;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                this.name = (String) object;
                return;
            }
            case 1: {
                // Expects Base64 text and decodes it back to the bytes that getProperty encodes.
                this.content = Base64.decode((String) object, 0);
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
