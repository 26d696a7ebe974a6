package com.renvaro.business.messaging;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.common.JsonDates;
import com.renvaro.common.StringUtils;
import com.renvaro.services.messaging.MessageStatus;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.joda.time.c_2;
import org.joda.time.h;
import org.joda.time.l;
import org.json.JSONException;
import org.json.b;

public class Message
{
    private UUID uuid;
    private MessageStatus status;

    private c_2 sentAt;
    private String to;
    private String from;
    private String subject;
    private String content;

    public Message(UUID uuid, MessageStatus status)
    {
        this.uuid = uuid;
        this.status = status;
    }

    public Message(File file) throws NoSuchPaddingException, IOException, NoSuchAlgorithmException, BadPaddingException, AuthenticationException, IllegalBlockSizeException, InvalidAlgorithmParameterException, EncryptionUnavailableException, InvalidKeyException, ShortBufferException
    {
        this.uuid = UUID.fromString(StringUtils.substringBefore(file.getName(), '.'));
        fromJson(EncryptedFileStore.readFile(file));
    }

    public UUID getUuid()
    {
        return this.uuid;
    }

    public MessageStatus getStatus()
    {
        return this.status;
    }

    public void setStatus(MessageStatus status)
    {
        this.status = status;
    }

    public c_2 getSentAt()
    {
        return this.sentAt;
    }

    public void setSentAt(c_2 sentAt)
    {
        this.sentAt = sentAt;
    }

    public String getTo()
    {
        return this.to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getFrom()
    {
        return this.from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getContent()
    {
        return this.content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    private String toJson() throws JSONException
    {
        // write out the status, the sent time and the message fields
        b jObj = new b();
        jObj.a("Status", status.toString());
        jObj.a("SentAt", (sentAt != null) ? this.sentAt.b("yyyy/MM/dd HH:mm:ss") : null);
        jObj.a("To", this.to);
        jObj.a("From", this.from);
        jObj.a("Subject", this.subject);
        jObj.a("Content", this.content);

        // convert the message to json text
        return AppContext.getObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(jObj);
    }

    public void save() throws JSONException
    {
        File file = new File(MessageManager.getMessagesDir(), this.uuid.toString() + ".message");
        EncryptedFileStore.writeFile(toJson(), file);
    }


        private void fromJson(String json) throws IOException
        {
            // parse the json text
            b jObj = AppContext.getObjectMapper().readValue(json, b.class);

            // extract the message's fields
            this.status = MessageStatus.valueOf(jObj.p("Status"));
            this.sentAt = JsonDates.parseDateTime(jObj, "SentAt", "yyyy/MM/dd HH:mm:ss");
            this.to = jObj.p("To");
            this.from = jObj.p("From");
            this.subject = jObj.p("Subject");
            this.content = jObj.p("Content");
    }

    public String getDisplayTime()
    {
        // work out the date the message was sent, and today's date
        l sentAt = getSentAt().l_();
        l arrived = c_2.a().l_();

        // calulate how long ago it was sent.  Fix the time peroid if negative
        h duration = h.a(sentAt.d(), arrived.d());
        duration = duration.c() < 0 ? duration.b(-1) : duration;

        // don't show today's date
        if (sentAt.a(arrived) == 0)
        {
            return getSentAt().m_().b("HH:mm");
        }
        // show the day of the week if the message is recent
        else if (duration.a(h.h_3))
        {
            return getSentAt().b("E HH:mm");
        }
        // show the date in d MMM yyyy format
        else
        {
            return sentAt.a("d MMM yyyy");
        }
    }

    public void delete()
    {
        new File(MessageManager.getMessagesDir(), uuid.toString() + ".message").delete();
    }
}
