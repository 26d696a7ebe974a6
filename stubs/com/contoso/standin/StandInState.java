// Part of the stand-in for the app's SOAP back end (see StandInServer): the server's state, loaded from the data
// folder at start and changed by the requests; tests read it (and add to it) through the public members.
package com.contoso.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class StandInState {

    /** A user who can sign in. */
    public static final class User {
        private final String userName;
        private volatile String password;
        private final String displayName;
        private final String passwordExpiry;
        private final byte[] encryptionKey;
        private final Map<String, String> properties;
        private final List<String[]> permissions;

        User(JsonNode json) {
            this.userName = json.path("userName").asText();
            this.password = json.path("password").asText();
            this.displayName = json.path("displayName").asText();
            this.passwordExpiry = json.path("passwordExpiry").asText();
            this.encryptionKey = java.util.Base64.getDecoder().decode(json.path("encryptionKey").asText(""));
            this.properties = new LinkedHashMap<String, String>();
            for (Iterator<Map.Entry<String, JsonNode>> it = json.path("properties").fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> property = it.next();
                this.properties.put(property.getKey(), property.getValue().asText());
            }
            this.permissions = new ArrayList<String[]>();
            for (JsonNode permission : json.path("permissions")) {
                this.permissions.add(new String[] { permission.path("action").asText(),
                        permission.path("displayName").asText(), permission.path("externalName").asText(),
                        permission.path("resource").asText() });
            }
        }

        public String getUserName() { return this.userName; }
        public String getPassword() { return this.password; }
        public String getDisplayName() { return this.displayName; }
        /** ISO-8601 date and time at which the password expires. */
        public String getPasswordExpiry() { return this.passwordExpiry; }
        public byte[] getEncryptionKey() { return this.encryptionKey.clone(); }
        public Map<String, String> getProperties() { return Collections.unmodifiableMap(this.properties); }
        /** Each permission as {action, displayName, externalName, resource}. */
        public List<String[]> getPermissions() { return Collections.unmodifiableList(this.permissions); }
        /** Sets the password, as the user (ChangePassword) or an administrator does. */
        public void setPassword(String password) { this.password = password; }
    }

    /** Where a task stands in its user's queue. */
    public enum TaskState {
        /** Waiting to be sent to the device. */
        Queued,
        /** Sent to the device in an update or by GetTask2, not yet reported back by it. */
        Sent,
        /** Reported by the device among its tasks: it has left the queue. */
        Acknowledged,
        /** A completion event arrived for it. */
        Completed,
        /** Taken back from the user: reported to the device as deleted. */
        Withdrawn
    }

    /** A scheduled task. */
    public static final class TaskEntry {
        private final UUID id;
        private final String userName;
        private final UUID formTypeId;
        private final String createdAt;
        private final UUID ownerId;
        private final String sourceServiceName;
        private final String format;
        private final String document;
        private volatile TaskState state = TaskState.Queued;

        TaskEntry(UUID id, String userName, UUID formTypeId, String createdAt, UUID ownerId, String sourceServiceName,
                String format, String document) {
            this.id = id;
            this.userName = userName;
            this.formTypeId = formTypeId;
            this.createdAt = createdAt;
            this.ownerId = ownerId;
            this.sourceServiceName = sourceServiceName;
            this.format = format;
            this.document = document;
        }

        public UUID getId() { return this.id; }
        public String getUserName() { return this.userName; }
        public UUID getFormTypeId() { return this.formTypeId; }
        public String getCreatedAt() { return this.createdAt; }
        public UUID getOwnerId() { return this.ownerId; }
        public String getSourceServiceName() { return this.sourceServiceName; }
        /** Xml or Json: the format of the task document. */
        public String getFormat() { return this.format; }
        /** The task document the device loads (the app's task XML). */
        public String getDocument() { return this.document; }
        public TaskState getState() { return this.state; }
        void setState(TaskState state) { this.state = state; }
    }

    /** A task message or task event that arrived (SendRequest, or all blocks of SendTaskEventData). */
    public static final class ReceivedEvent {
        private final String service;
        private final UUID eventId;
        private final String messageName;
        private final UUID taskId;
        private final String userName;
        private final boolean completion;
        private final String format;
        private final byte[] content;

        ReceivedEvent(String service, UUID eventId, String messageName, UUID taskId, String userName,
                boolean completion, String format, byte[] content) {
            this.service = service;
            this.eventId = eventId;
            this.messageName = messageName;
            this.taskId = taskId;
            this.userName = userName;
            this.completion = completion;
            this.format = format;
            this.content = content;
        }

        /** The operation it came by: SendRequest, SendTaskEventData or Registration. */
        public String getService() { return this.service; }
        public UUID getEventId() { return this.eventId; }
        public String getMessageName() { return this.messageName; }
        public UUID getTaskId() { return this.taskId; }
        public String getUserName() { return this.userName; }
        public boolean isCompletion() { return this.completion; }
        public String getFormat() { return this.format; }
        /** The event's document, uncompressed. */
        public byte[] getContent() { return this.content.clone(); }
        public String getContentAsString() { return new String(this.content, StandardCharsets.UTF_8); }
    }

    /** The state of a user message. */
    public enum MessageStatus { Created, Received, Read, Deleted }

    /** A message to a user, with its attachments as {name, content}. */
    public static final class MessageEntry {
        private final UUID id;
        private final String to;
        private final String from;
        private final String subject;
        private final String content;
        private final String sentAt;
        private final List<Object[]> attachments;
        private volatile MessageStatus status;

        MessageEntry(UUID id, String to, String from, String subject, String content, String sentAt,
                MessageStatus status, List<Object[]> attachments) {
            this.id = id;
            this.to = to;
            this.from = from;
            this.subject = subject;
            this.content = content;
            this.sentAt = sentAt;
            this.status = status;
            this.attachments = attachments;
        }

        public UUID getId() { return this.id; }
        public String getTo() { return this.to; }
        public String getFrom() { return this.from; }
        public String getSubject() { return this.subject; }
        public String getContent() { return this.content; }
        public String getSentAt() { return this.sentAt; }
        public MessageStatus getStatus() { return this.status; }
        List<Object[]> attachments() { return this.attachments; }
        void setStatus(MessageStatus status) { this.status = status; }
    }

    /** A reference-data file the devices keep (a form definition, a database, ...). */
    public static final class ReferenceFile {
        private final String name;
        private final String version;
        private final String fileType;
        private final boolean compressed;
        private final byte[] content;
        private final byte[] transport;
        private final String checksum;

        ReferenceFile(String name, String version, String fileType, boolean compressed, byte[] content) throws IOException {
            this.name = name;
            this.version = version;
            this.fileType = fileType;
            this.compressed = compressed;
            this.content = content;
            this.transport = compressed ? gzip(content) : content;
            this.checksum = md5(content);
        }

        /** The file's name without its version, e.g. 3f2504e0-4f89-41d3-9a0c-0305e82c3301.form */
        public String getName() { return this.name; }
        /** The version, 8 characters. */
        public String getVersion() { return this.version; }
        /** The name with the version before the extension, as the device stores it. */
        public String getVersionedName() {
            int dot = this.name.lastIndexOf('.');
            return dot < 0 ? this.name + "." + this.version
                    : this.name.substring(0, dot) + "." + this.version + this.name.substring(dot);
        }
        public String getFileType() { return this.fileType; }
        public boolean isCompressed() { return this.compressed; }
        public byte[] getContent() { return this.content.clone(); }
        byte[] transport() { return this.transport; }
        public String getChecksum() { return this.checksum; }
    }

    /** A notification queued for a user; a wait hands it out once, it stays queued until acknowledged. */
    public static final class NotificationEntry {
        private final UUID id;
        private final String type;
        private final String userName;
        private volatile boolean delivered;

        NotificationEntry(UUID id, String type, String userName) {
            this.id = id;
            this.type = type;
            this.userName = userName;
        }

        public UUID getId() { return this.id; }
        public String getType() { return this.type; }
        public String getUserName() { return this.userName; }
        public boolean isDelivered() { return this.delivered; }
        void setDelivered() { this.delivered = true; }
    }

    private final File dataDirectory;
    private final File outputDirectory;
    private final String environment;
    private final long tokenLifetimeMillis;
    private final String minimumClientVersion;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
    private final Map<String, String> deviceSettings = new LinkedHashMap<String, String>();
    private final Map<UUID, TaskEntry> tasks = new LinkedHashMap<UUID, TaskEntry>();
    private final List<ReceivedEvent> events = new ArrayList<ReceivedEvent>();
    private final Map<UUID, MessageEntry> messages = new LinkedHashMap<UUID, MessageEntry>();
    private final Map<String, ReferenceFile> referenceFiles = new LinkedHashMap<String, ReferenceFile>();
    private final Map<String, byte[]> taskResources = new LinkedHashMap<String, byte[]>();
    private final List<NotificationEntry> notifications = new ArrayList<NotificationEntry>();
    private final List<File> uploads = new ArrayList<File>();
    private final Map<String, Integer> cancelCounts = new HashMap<String, Integer>();

    StandInState(File dataDirectory) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        this.dataDirectory = dataDirectory;
        this.outputDirectory = new File(dataDirectory, "output");

        JsonNode server = mapper.readTree(new File(dataDirectory, "server.json"));
        this.environment = server.path("environment").asText("Environment");
        this.tokenLifetimeMillis = server.path("tokenLifetimeMinutes").asLong(480) * 60000L;
        this.minimumClientVersion = server.path("minimumClientVersion").asText("0.0.0.0");

        for (JsonNode user : mapper.readTree(new File(dataDirectory, "users.json"))) {
            User entry = new User(user);
            this.users.put(entry.getUserName().toLowerCase(), entry);
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = mapper.readTree(new File(dataDirectory, "device-settings.json"))
                .fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> setting = it.next();
            this.deviceSettings.put(setting.getKey(), setting.getValue().asText());
        }
        for (JsonNode task : mapper.readTree(new File(dataDirectory, "tasks.json"))) {
            addTask(UUID.fromString(task.path("id").asText()), task.path("userName").asText(),
                    UUID.fromString(task.path("formTypeId").asText()), task.path("createdAt").asText(),
                    UUID.fromString(task.path("ownerId").asText()), task.path("sourceServiceName").asText(),
                    task.path("format").asText("Xml"), readText(task.path("document").asText()));
        }
        for (JsonNode message : mapper.readTree(new File(dataDirectory, "messages.json"))) {
            List<Object[]> attachments = new ArrayList<Object[]>();
            for (JsonNode attachment : message.path("attachments")) {
                attachments.add(new Object[] { attachment.path("name").asText(),
                        readBytes(attachment.path("file").asText()) });
            }
            this.messages.put(UUID.fromString(message.path("id").asText()), new MessageEntry(
                    UUID.fromString(message.path("id").asText()), message.path("to").asText(),
                    message.path("from").asText(), message.path("subject").asText(), message.path("content").asText(),
                    message.path("sentAt").asText(), MessageStatus.valueOf(message.path("status").asText("Created")),
                    attachments));
        }
        for (JsonNode file : mapper.readTree(new File(dataDirectory, "reference-data.json"))) {
            ReferenceFile entry = new ReferenceFile(file.path("name").asText(), file.path("version").asText(),
                    file.path("fileType").asText("Resource"), file.path("compressed").asBoolean(false),
                    readBytes(file.path("file").asText()));
            this.referenceFiles.put(entry.getName().toLowerCase(), entry);
        }
        File resources = new File(dataDirectory, "task-resources");
        File[] resourceFiles = resources.listFiles();
        if (resourceFiles != null) {
            for (File resource : resourceFiles) {
                this.taskResources.put(resource.getName(), Files.readAllBytes(resource.toPath()));
            }
        }
    }

    private String readText(String relativePath) throws IOException {
        return new String(readBytes(relativePath), StandardCharsets.UTF_8);
    }

    private byte[] readBytes(String relativePath) throws IOException {
        return Files.readAllBytes(new File(this.dataDirectory, relativePath).toPath());
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Read access

    public File getDataDirectory() { return this.dataDirectory; }

    /** Where uploaded logs (output/logs), GPS batches (output/gps) and task events (output/events) are written. */
    public File getOutputDirectory() { return this.outputDirectory; }

    public String getEnvironment() { return this.environment; }

    String getMinimumClientVersion() { return this.minimumClientVersion; }

    public synchronized User getUser(String userName) {
        return userName == null ? null : this.users.get(userName.toLowerCase());
    }

    public synchronized Map<String, String> getDeviceSettings() {
        return new LinkedHashMap<String, String>(this.deviceSettings);
    }

    public synchronized TaskEntry getTask(UUID id) { return this.tasks.get(id); }

    public synchronized List<TaskEntry> getTasks() { return new ArrayList<TaskEntry>(this.tasks.values()); }

    public synchronized List<ReceivedEvent> getEvents() { return new ArrayList<ReceivedEvent>(this.events); }

    public synchronized MessageEntry getMessage(UUID id) { return this.messages.get(id); }

    public synchronized List<MessageEntry> getMessages() { return new ArrayList<MessageEntry>(this.messages.values()); }

    public synchronized ReferenceFile getReferenceFile(String name) {
        return name == null ? null : this.referenceFiles.get(name.toLowerCase());
    }

    public synchronized List<ReferenceFile> getReferenceFiles() {
        return new ArrayList<ReferenceFile>(this.referenceFiles.values());
    }

    synchronized byte[] getTaskResource(String name) { return this.taskResources.get(name); }

    public synchronized List<NotificationEntry> getNotifications() {
        return new ArrayList<NotificationEntry>(this.notifications);
    }

    /** Files written for uploaded logs, log attachments and GPS batches, in the order they arrived. */
    public synchronized List<File> getUploads() { return new ArrayList<File>(this.uploads); }

    // Changes a test (or a request) makes

    private synchronized void addTask(UUID id, String userName, UUID formTypeId, String createdAt, UUID ownerId,
            String sourceServiceName, String format, String document) {
        this.tasks.put(id, new TaskEntry(id, userName, formTypeId, createdAt, ownerId, sourceServiceName, format, document));
    }

    /** Takes a task back from its user: the next update reports it deleted. */
    public synchronized void withdrawTask(UUID id) {
        this.tasks.get(id).setState(TaskState.Withdrawn);
    }

    /** Adds a message for a user and notifies the user ("Message"). */
    public synchronized MessageEntry addMessage(String to, String from, String subject, String content) {
        MessageEntry message = new MessageEntry(UUID.randomUUID(), to, from, subject, content,
                new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).toString(), MessageStatus.Created,
                new ArrayList<Object[]>());
        this.messages.put(message.getId(), message);
        queueNotification(to, "Message");
        return message;
    }

    /** Changes a property of the user's profile (e.g. GPSBatchSize) and notifies the user ("UserProperties"). */
    public synchronized void setUserProperty(String userName, String name, String value) {
        getUser(userName).properties.put(name, value);
        queueNotification(userName, "UserProperties");
    }

    /** Publishes a reference file (a new one, or a new version of one) and notifies every user ("RefData"). */
    public synchronized ReferenceFile publishReferenceFile(String name, String version, byte[] content) throws IOException {
        ReferenceFile file = new ReferenceFile(name, version, "Resource", false, content);
        this.referenceFiles.put(name.toLowerCase(), file);
        for (User user : this.users.values()) {
            queueNotification(user.getUserName(), "RefData");
        }
        return file;
    }

    /** Queues a notification of the given type for the user and wakes the user's wait. */
    public synchronized NotificationEntry queueNotification(String userName, String type) {
        NotificationEntry notification = new NotificationEntry(UUID.randomUUID(), type, userName);
        this.notifications.add(notification);
        notifyAll();
        return notification;
    }

    /** Makes every token handed out so far stale: later calls with them get fault 54011. */
    public synchronized void expireTokens() {
        for (Object[] token : this.tokens.values()) {
            token[1] = Long.valueOf(0L);
        }
    }

    // Used by the operations

    synchronized String issueToken(String userName) {
        String token = UUID.randomUUID().toString();
        this.tokens.put(token, new Object[] { userName, Long.valueOf(System.currentTimeMillis()) });
        return token;
    }

    /** The user name the token was issued to, when it is still fresh; else null. */
    synchronized String checkToken(String token, String userName) {
        Object[] entry = this.tokens.get(token);
        if (entry == null || !((String) entry[0]).equalsIgnoreCase(userName)
                || System.currentTimeMillis() - ((Long) entry[1]).longValue() > this.tokenLifetimeMillis) {
            return null;
        }
        return (String) entry[0];
    }

    synchronized void addEvent(ReceivedEvent event) {
        this.events.add(event);
    }

    synchronized void addUpload(File file) {
        this.uploads.add(file);
    }

    /**
     * Waits until an undelivered notification for the user is queued (and hands it out), a CancelWait comes from the
     * user (returns null, cancelled[0] = true), or the time is up (returns null).
     */
    synchronized NotificationEntry waitForNotification(String userName, long timeoutMillis, boolean[] cancelled)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        String key = userName.toLowerCase();
        Integer cancels = this.cancelCounts.get(key);
        while (true) {
            for (NotificationEntry notification : this.notifications) {
                if (!notification.isDelivered() && notification.getUserName().equalsIgnoreCase(userName)) {
                    notification.setDelivered();
                    return notification;
                }
            }
            if (!java.util.Objects.equals(cancels, this.cancelCounts.get(key))) {
                cancelled[0] = true;
                return null;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Ends the user's pending waits. */
    synchronized void cancelWait(String userName) {
        String key = userName.toLowerCase();
        Integer cancels = this.cancelCounts.get(key);
        this.cancelCounts.put(key, cancels == null ? 1 : cancels + 1);
        notifyAll();
    }

    synchronized boolean acknowledgeNotification(UUID id) {
        for (Iterator<NotificationEntry> it = this.notifications.iterator(); it.hasNext();) {
            if (it.next().getId().equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
