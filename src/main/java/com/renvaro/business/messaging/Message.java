/*
 * Represents one user message on the device: its id, status, sent time, addressing and text. The
 * message is stored as pretty-printed JSON in an encrypted file named after its id in the
 * messaging directory. The file constructor takes the id from the file name and fills the other
 * fields by decrypting and parsing the file; save() writes the same JSON shape back, and delete()
 * removes that file. getDisplayTime turns the sent time into a short label whose form depends on
 * how many days lie between it and today.
 */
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

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class Message
{
    /**
     * Also names the backing file, '<uuid>.message', used by save and delete.
     */
    private UUID uuid;
    private MessageStatus status;

    /**
     * Null until the message body has been downloaded; toJson and getDisplayTime both handle null.
     */
    private DateTime sentAt;
    private String to;
    private String from;
    private String subject;
    private String content;

    /**
     * Builds a placeholder that has only an id and a status; the other fields stay null until they
     * are set.
     */
    public Message(UUID uuid, MessageStatus status)
    {
        this.uuid = uuid;
        this.status = status;
    }

    /**
     * Reverses save(): the id is parsed from the part of the file name before '.', so a file named
     * by save() yields the same UUID. A name that isn't a UUID makes UUID.fromString throw
     * IllegalArgumentException.
     */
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

    public DateTime getSentAt()
    {
        return this.sentAt;
    }

    public void setSentAt(DateTime sentAt)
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

    private String toJson() throws JSONException, IOException
    {
        // write out the status, the sent time and the message fields
        JSONObject jObj = new JSONObject();
        jObj.put("Status", status.toString());
        // This date pattern must match the one fromJson passes to JsonDates, or saved times won't
        // read back.
        jObj.put("SentAt", (sentAt != null) ? this.sentAt.toString("yyyy/MM/dd HH:mm:ss") : null);
        jObj.put("To", this.to);
        jObj.put("From", this.from);
        jObj.put("Subject", this.subject);
        jObj.put("Content", this.content);

        // convert the message to json text
        return AppContext.getObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(jObj);
    }

    public void save() throws JSONException, IOException
    {
        // Same name pattern as delete() and the UUID parsing in the file constructor; keep all
        // three in step.
        File file = new File(MessageManager.getMessagesDir(), this.uuid.toString() + ".message");
        EncryptedFileStore.writeFile(toJson(), file);
    }


        /**
         * optString yields an empty string for a missing key, so absent text fields load as empty
         * rather than null. A missing Status makes MessageStatus.valueOf throw
         * IllegalArgumentException, which reaches the file constructor's caller.
         */
        private void fromJson(String json) throws IOException
        {
            // parse the json text
            JSONObject jObj = AppContext.getObjectMapper().readValue(json, JSONObject.class);

            // extract the message's fields
            this.status = MessageStatus.valueOf(jObj.optString("Status"));
            this.sentAt = JsonDates.parseDateTime(jObj, "SentAt", "yyyy/MM/dd HH:mm:ss");
            this.to = jObj.optString("To");
            this.from = jObj.optString("From");
            this.subject = jObj.optString("Subject");
            this.content = jObj.optString("Content");
    }

    public String getDisplayTime()
    {
        // a message without a sent time has no time to display
        if (getSentAt() == null)
        {
            return "";
        }

        // work out the date the message was sent, and today's date
        LocalDate sentAt = getSentAt().toLocalDate();
        LocalDate arrived = DateTime.now().toLocalDate();

        // calulate how long ago it was sent.  Fix the time peroid if negative
        Days duration = Days.daysBetween(sentAt.toDateTimeAtStartOfDay(), arrived.toDateTimeAtStartOfDay());
        // Example: a message dated two days after today gives -2, which is flipped to 2, so future
        // dates fall into the same bands as past ones.
        duration = duration.getDays() < 0 ? duration.multipliedBy(-1) : duration;

        // don't show today's date
        if (sentAt.compareTo(arrived) == 0)
        {
            return getSentAt().toLocalTime().toString("HH:mm");
        }
        // show the day of the week if the message is recent
        else if (duration.isLessThan(Days.SEVEN))
        {
            return getSentAt().toString("E HH:mm");
        }
        // show the date in d MMM yyyy format
        else
        {
            return sentAt.toString("d MMM yyyy");
        }
    }

    public void delete()
    {
        // File.delete returns false rather than throwing when the file is absent, and the result
        // is ignored, so deleting a never-saved message does nothing.
        new File(MessageManager.getMessagesDir(), uuid.toString() + ".message").delete();
    }
}
