/*
 * Singleton that keeps an in-memory map of messages, loaded lazily from files in the Messaging
 * data directory, and keeps it in step with a server through CommsScheduler requests run on a
 * cached thread pool. The sync, markAsRead and deleteMessage tasks each lock the instance, so they
 * run one at a time, and getMessages takes the same lock. A sync sends the local statuses, applies
 * the returned updates (new, changed or deleted), downloads the bodies of new messages, shows
 * notifications, and then acknowledges messages still in Created status. After a change, listeners
 * get a freshly sorted snapshot through MessageNotifier.
 */
package com.renvaro.business.messaging;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.notifications.NewMessageNotification;
import com.renvaro.business.notifications.NotificationHelper;
import com.renvaro.business.requests.AcknowledgeMessagesRequest;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.GetMessageUpdatesRequest;
import com.renvaro.business.requests.GetMessagesRequest;
import com.renvaro.business.requests.MarkMessageDeleted;
import com.renvaro.business.requests.MarkMessageRead;
import com.renvaro.common.Event;
import com.renvaro.common.StringUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.messaging.MessageStatus;
import com.renvaro.services.messaging.UserMessage;
import com.renvaro.services.messaging.UserMessageStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum MessageManager
{
    Instance;

    /**
     * Shared by every caller; created on the first getMessagesDir call and reused after that.
     */
    private static File messagesDir = null;

    /**
     * Threads are created or reused on demand, so queued tasks can start together; the instance
     * lock makes them run one after another.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * File.mkdir creates only the last directory level, so the app data directory must already
     * exist.
     */
    public static File getMessagesDir()
    {
        if (messagesDir == null)
        {
            messagesDir = new File(AppContext.getDataDirectory(), "Messaging");
            if (!messagesDir.exists())
                messagesDir.mkdir();
        }
        return messagesDir;
    }

    /**
     * Null means "not loaded yet"; only sync loads it, and until then getMessages, getMessage and
     * getUnreadCount behave as if there were no messages.
     */
    private HashMap<UUID, Message> messagesById;
    private MessageNotifier listeners = new MessageNotifier();

    /**
     * Returns at once; the load, server calls, file writes and notifications all happen on the
     * executor under the instance lock.
     */
    public void sync()
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (MessageManager.this)
                {
                    try
                    {
                        if (messagesById == null)
                            loadMessages();

                        // get latest status for all messages
                        List<UserMessageStatus> current = new ArrayList<>();
                        for(UUID messageId : messagesById.keySet())
                        {
                            UserMessageStatus status = new UserMessageStatus();
                            status.setMessageId(messageId);
                            status.setStatus(messagesById.get(messageId).getStatus());
                            current.add(status);
                        }

                        // request any message updates
                        GetMessageUpdatesRequest request = new GetMessageUpdatesRequest(current);
                        CommsScheduler.Instance.send2(request);
                        // The outcome is read as soon as send2 returns, so this task depends on
                        // send2 finishing the request first.
                        if (request.isSucceeded())
                        {
                            List<UUID> newMessageIds = new ArrayList<>();

                            // An unknown id becomes a new placeholder whatever its status; a known
                            // id has its status updated and saved, or, if the status is Deleted,
                            // is dropped from the map and its file removed.
                            for(UserMessageStatus status : request.getFetchedUpdates())
                            {
                                Message message = messagesById.get(status.getMessageId());
                                if (message == null)
                                {
                                    // Not saved here; the placeholder reaches disk only after its
                                    // body is downloaded, so if the download fails it lives in
                                    // memory only, with a null sent time.
                                    message = new Message(status.getMessageId(), status.getStatus());
                                    messagesById.put(status.getMessageId(), message);
                                    newMessageIds.add(status.getMessageId());
                                }
                                else
                                {
                                    if (!status.getStatus().equals(MessageStatus.Deleted))
                                    {
                                        message.setStatus(status.getStatus());
                                        message.save();
                                    }
                                    else
                                    {
                                        messagesById.remove(status.getMessageId());
                                        message.delete();
                                    }
                                }
                            }

                            // fetch any new messages, and pop-up alerts
                            if (newMessageIds.size() > 0)
                            {
                                GetMessagesRequest messageRequest = new GetMessagesRequest(newMessageIds);
                                CommsScheduler.Instance.send2(messageRequest);
                                if (messageRequest.isSucceeded())
                                {
                                    for(UserMessage newMessage : messageRequest.getMessages())
                                    {
                                        // populate the Message object from the downloaded data
                                        Message message = messagesById.get(newMessage.getId());
                                        message.setSentAt(newMessage.getSentAt());
                                        message.setTo(newMessage.getTo());
                                        message.setFrom(newMessage.getFrom());
                                        message.setSubject(newMessage.getSubject());
                                        message.setContent(newMessage.getContent());
                                        message.save();

                                        NewMessageNotification notification = new NewMessageNotification(AppContext.getContext(), newMessage);
                                        // notification id taken from the low 28 bits of the current time
                                        int notificationId = (int)(System.currentTimeMillis() & 0xFFFFFFF);
                                        NotificationHelper.show(notificationId, notification);
                                    }
                                }
                                else
                                    AppLog.log(LogLevel.Error, messageRequest.getException(), "Error getting messages");
                            }

                            // Runs only when the update request succeeded, whether or not the body
                            // download did.
                            acknowledgeMessages();
                        }
                        else
                            AppLog.log(LogLevel.Error, request.getException(), "Error getting message updates");

                    }
                    catch(Exception e)
                    {
                        // Any failure, including a failed save, ends this sync early; changes
                        // already made to the map stay in place.
                        AppLog.log(LogLevel.Error, e, "Error synchronising messages");
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the map from every file in the directory; a file that fails to parse or decrypt is
     * logged as a warning and skipped, so one bad file doesn't stop the rest from loading.
     */
    private void loadMessages()
    {
        messagesById = new HashMap<UUID, Message>();
        for(File file : MessageManager.getMessagesDir().listFiles())
        {
            try
            {
                UUID messageId = UUID.fromString(StringUtils.substringBefore(file.getName(), '.'));
                Message message = new Message(file);
                messagesById.put(messageId, message);
            }
            catch(Exception e)
            {
                AppLog.log(LogLevel.Warning, e, "Unable to load message " + file.getName());
            }
        }
    }

    /**
     * Every Created message is switched to Received in memory before the server is told, and the
     * request is sent even when no ids were collected.
     */
    private void acknowledgeMessages()
    {
        List<UUID> messageIds = new ArrayList<>();
        for(Message message : messagesById.values())
            if (message.getStatus().equals(MessageStatus.Created))
            {
                messageIds.add(message.getUuid());
                message.setStatus(MessageStatus.Received);
            }

        // Listeners see the Received status before the server round trip; a failed request is only
        // logged and leaves the local status as Received.
        notifyListeners();

        AcknowledgeMessagesRequest request = new AcknowledgeMessagesRequest(messageIds);
        CommsScheduler.Instance.send2(request);
        if (!request.isSucceeded())
            AppLog.log(LogLevel.Error, request.getException(), "Error acknowledging messages");
    }

    /**
     * Returns a new list each call, so sorting or changing it leaves the map untouched, although
     * the Message objects themselves are shared.
     */
    public List<Message> getMessages()
    {
        synchronized (this)
        {
            // newest first; empty if the messages have not been loaded yet
            List<Message> messages;
            if (messagesById != null)
            {
                messages = new ArrayList<Message>(messagesById.values());
                Collections.sort(messages, new Comparator()
                {
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        return compareMessages((Message) o1, (Message) o2);
                    }

                    public int compareMessages(Message lhs, Message rhs)
                    {
                        // a message whose sent time is not known yet goes last
                        if (lhs.getSentAt() == null || rhs.getSentAt() == null)
                        {
                            // Example: lhs null and rhs set gives 1 - 0 = 1, so lhs sorts after;
                            // both null gives 0.
                            return (lhs.getSentAt() == null ? 1 : 0) - (rhs.getSentAt() == null ? 1 : 0);
                        }
                        // Arguments reversed so later sent times come first.
                        return rhs.getSentAt().compareTo(lhs.getSentAt());
                    }
                });
            }
            else
                messages = new ArrayList<Message>();
            return messages;
        }
    }

    /**
     * Returns null both before loading and for an unknown id.
     */
    public Message getMessage(UUID messageId)
    {
        if (messagesById != null)
            return messagesById.get(messageId);
        else
            return null;
    }

    public void markAsRead(final UUID messageId)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // If the id is unknown or the map isn't loaded, the exception is caught and logged
                // and no request is sent to the server.
                synchronized (MessageManager.this)
                {
                    try
                    {
                        // mark message as read
                        final Message message = messagesById.get(messageId);
                        message.setStatus(MessageStatus.Read);
                        message.save();

                        // Listeners are notified before the server call, so the UI doesn't wait on
                        // the network.
                        notifyListeners();

                        // tell the server that the message is read
                        MarkMessageRead request = new MarkMessageRead(messageId);
                        CommsScheduler.Instance.send2(request);
                        if (!request.isSucceeded())
                            AppLog.log(LogLevel.Error, request.getException(), "Error marking message as read: " + messageId.toString());

                    }
                    catch (Exception e)
                    {
                        AppLog.log(LogLevel.Error, e, "Error marking message as read");
                    }
                }
            }
        });
    }

    public void deleteMessage(final UUID messageId)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Works even before loading; in every case the local copy, if any, is removed and
                // the server is still told.
                synchronized (MessageManager.this)
                {
                    // delete message on the device
                    Message message = messagesById != null ? messagesById.get(messageId) : null;
                    if (messagesById != null)
                        messagesById.remove(messageId);
                    if (message != null)
                        message.delete();

                    notifyListeners();

                    // tell the server that the message is deleted
                    MarkMessageDeleted request = new MarkMessageDeleted(messageId);
                    CommsScheduler.Instance.send2(request);
                    if (!request.isSucceeded())
                        AppLog.log(LogLevel.Error, request.getException(), "Error marking message as deleted: " + messageId.toString());

                }
            }
        });
    }

    public void addListener(MessageListener listener)
    {
        listeners.addListener(listener);
    }

    public void removeListener(MessageListener listener)
    {
        listeners.removeListener(listener);
    }

    /**
     * Called while the instance lock is held; getMessages takes that lock again, which Java
     * monitors allow because they are re-entrant.
     */
    private void notifyListeners()
    {
        if (listeners.hasListeners())
        {
            Event<List<Message>> event = new Event<List<Message>>(this, getMessages());
            listeners.fire(event);
        }
    }

    /**
     * Created and Received both count as unread, while Read doesn't; the count is 0 before
     * loading.
     */
    public int getUnreadCount()
    {
        int count = 0;
        if (messagesById != null)
        {
            for (Message message : messagesById.values())
                if (message.getStatus().equals(MessageStatus.Created) || message.getStatus().equals(MessageStatus.Received))
                    count++;
        }
        return count;
    }
}
