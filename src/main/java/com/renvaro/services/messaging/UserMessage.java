/*
 * Data type for one message from the messaging service: ID, send time, sender, recipient, subject,
 * body, status and attachments. Properties are indexed in alphabetical order of their element
 * names, Attachments at 0 through To at 7, and getProperty, getPropertyInfo and setProperty must
 * keep that same order. Text fields pass through unchanged, while ID, send time and status are
 * parsed from strings on the way in and turned back into strings on the way out. Only getters are
 * public, so values are filled through setProperty.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.ServiceType;

import java.util.Collection;
import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.a.g;

public class UserMessage extends ServiceType {
    private UUID id;
    private DateTime sentAt;
    private String to;
    private String from;
    private String subject;
    private String content;
    private MessageStatus status;
    /**
     * Filled from the Attachments element as whatever collection the list marshaller produces.
     */
    private Collection<MessageAttachment> attachments;
    /**
     * Descriptor for index 0, created with the element name Attachments instead of the default
     * ArrayOfMessageAttachment.
     */
    private MessageAttachmentList attachmentsInfo = new MessageAttachmentList("Attachments");

    public UserMessage() {
        super("UserMessage");
    }

    public UUID getId() {
        return this.id;
    }

    public DateTime getSentAt() {
        return this.sentAt;
    }

    public String getTo() {
        return this.to;
    }

    public String getFrom() {
        return this.from;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.attachments;
            case 1:
                return this.content;
            case 2:
                return this.from;
            case 3:
                // id, sentAt and status must be set before these three calls, because each is
                // dereferenced with no null check.
                return this.id.toString();
            case 4:
                return this.sentAt.toString();
            case 5:
                // Written as the enum constant name, such as Read, which valueOf in setProperty
                // accepts back.
                return this.status.name();
            case 6:
                return this.subject;
            case 7:
                return this.to;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        // Must equal the eight cases in each switch; adding a field means adding it to all three
        // at the same index.
        return 8;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch (i) {
            case 0: {
                propertyInfo.h = "Attachments";
                // The only index with a list descriptor; every other index uses g.b.
                propertyInfo.l = attachmentsInfo;
                return;
            }
            case 1: {
                propertyInfo.h = "Content";
                propertyInfo.l = g.b;
                return;
            }
            case 2: {
                propertyInfo.h = "From";
                propertyInfo.l = g.b;
                return;
            }
            case 3: {
                propertyInfo.h = "Id";
                propertyInfo.l = g.b;
                return;
            }
            case 4: {
                propertyInfo.h = "SentAt";
                propertyInfo.l = g.b;
                return;
            }
            case 5: {
                propertyInfo.h = "Status";
                propertyInfo.l = g.b;
                return;
            }
            case 6: {
                propertyInfo.h = "Subject";
                propertyInfo.l = g.b;
                return;
            }
            case 7: {
                propertyInfo.h = "To";
                propertyInfo.l = g.b;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                // Unchecked cast; the item type is not verified when the collection is stored.
                this.attachments = (Collection<MessageAttachment>) object;
                return;
            }
            case 1: {
                this.content = (String) object;
                return;
            }
            case 2: {
                this.from = (String) object;
                return;
            }
            case 3: {
                // Requires valid UUID text; null or malformed text throws.
                this.id = UUID.fromString((String) object);
                return;
            }
            case 4: {
                // Parsed by Joda-Time's DateTime.parse as ISO 8601 text, and written back by
                // toString in the same format; malformed text throws IllegalArgumentException.
                this.sentAt = DateTime.parse((String) object);
                return;
            }
            case 5: {
                // Must match a MessageStatus constant exactly, case included, such as Deleted; any
                // other text throws IllegalArgumentException.
                this.status = MessageStatus.valueOf((String) object);
                return;
            }
            case 6: {
                this.subject = (String) object;
                return;
            }
            case 7: {
                this.to = (String) object;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
