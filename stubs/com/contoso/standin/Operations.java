// Part of the stand-in for the app's SOAP back end (see StandInServer): the operations, one method each, reading
// the request elements by their local names and answering the response elements the clients in
// com.renvaro.services map (names, namespaces and order as those classes declare them).
package com.contoso.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.contoso.standin.StandInState.MessageEntry;
import com.contoso.standin.StandInState.MessageStatus;
import com.contoso.standin.StandInState.NotificationEntry;
import com.contoso.standin.StandInState.ReceivedEvent;
import com.contoso.standin.StandInState.ReferenceFile;
import com.contoso.standin.StandInState.TaskEntry;
import com.contoso.standin.StandInState.TaskState;
import com.contoso.standin.StandInState.User;
import com.fasterxml.jackson.databind.ObjectMapper;

final class Operations {
    static final UUID NIL = new UUID(0L, 0L);

    /** The service names GetServiceAddress knows, with the file of their address on this server. */
    private static final String[][] SERVICES = {
        { "Identity", "IdentityService.svc" }, { "Task Queue", "TaskQueueService.svc" },
        { "Reference Data", "ReferenceDataService.svc" }, { "Messaging", "MessagingService.svc" },
        { "Notification", "NotificationService.svc" }, { "Logging", "LoggingService.svc" },
        { "GPS", "GPSService.svc" }, { "Device Settings", "DeviceSettingsService.svc" },
        { "Registration", "RegistrationService.svc" }, { "Client Validation", "ClientValidationService.svc" } };

    static final class Result {
        final int status;
        final String body;

        Result(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A fault with the service's error code, as the clients read it from the detail. */
    private static final class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final StandInState state;
    /** Blocks of task events still arriving: event id -> bytes so far. */
    private final Map<UUID, ByteArrayOutputStream> pendingEvents = new HashMap<UUID, ByteArrayOutputStream>();
    private int uploadCount;

    Operations(StandInState state) {
        this.state = state;
    }

    Result handle(SoapRequest request) throws Exception {
        if (request.operation == null) {
            return new Result(500, SoapWriter.fault(50000, "The request has no Body element"));
        }
        try {
            String body = dispatch(request);
            return body == null ? new Result(500, SoapWriter.actionNotSupported(request.action)) : new Result(200, body);
        } catch (Fault fault) {
            return new Result(500, SoapWriter.fault(fault.code, fault.getMessage()));
        }
    }

    private String dispatch(SoapRequest request) throws Exception {
        switch (request.action) {
            case "IDiscoveryService/GetServiceAddress": return getServiceAddress(request);
            case "IIdentityService/AuthenticateUser": return authenticateUser(request);
            case "IIdentityService/GetUser": return getUser(request);
            case "IIdentityService/GetUserPermissions": return getUserPermissions(request);
            case "IIdentityService/GetUserProperties": return getUserProperties(request);
            case "IIdentityService/GetEncryptionKey": return getEncryptionKey(request);
            case "IIdentityService/ChangePassword": return changePassword(request);
            case "IIdentityService/GetPasswordExpiryTime": return getPasswordExpiryTime(request);
            case "ITaskQueueService/GetExistingTaskUpdates2": return getTaskUpdates(request, false);
            case "ITaskQueueService/GetTaskUpdates2": return getTaskUpdates(request, true);
            case "ITaskQueueService/GetTask2": return getTask(request);
            case "ITaskQueueService/SendRequest": return sendRequest(request, "SendRequest", true);
            case "ITaskQueueService/SendTaskEventData": return sendTaskEventData(request);
            case "ITaskQueueService/GetResource": return getResource(request);
            case "ITaskQueueService/GetResourceData": return getResourceData(request);
            case "IReferenceDataService/GetReferenceUpdates": return getReferenceUpdates(request);
            case "IReferenceDataService/GetReferenceUpdatesArchive": return getArchive(request);
            case "IReferenceDataService/GetReferenceUpdatesArchiveData": return getArchiveData(request);
            case "IReferenceDataService/GetReferenceUpdatesArchiveManifest": return getArchiveManifest(request);
            case "IReferenceDataService/GetItem": return getItem(request);
            case "IReferenceDataService/GetItemData": return getItemData(request);
            case "IMessagingService/GetUserMessageUpdates": return getUserMessageUpdates(request);
            case "IMessagingService/GetUserMessages": return getUserMessages(request);
            case "IMessagingService/AcknowledgeMessages": return setMessageStatus(request, "AcknowledgeMessages");
            case "IMessagingService/MarkMessageAsRead": return setMessageStatus(request, "MarkMessageAsRead");
            case "IMessagingService/MarkMessageAsDeleted": return setMessageStatus(request, "MarkMessageAsDeleted");
            case "INotificationService/WaitForNotification": return waitForNotification(request);
            case "INotificationService/AcknowledgeNotification": return acknowledgeNotification(request);
            case "INotificationService/CancelWait": return cancelWait(request);
            case "ILoggingService/AddMobileLogData": return addMobileLogData(request);
            case "ILoggingService/AddLogEntryAttachment": return addLogEntryAttachment(request);
            case "IGPSService/InsertOperativesCoordinates": return insertOperativesCoordinates(request);
            case "IDeviceSettingsService/GetAllDeviceSettings": return getAllDeviceSettings(request);
            case "IClientValidation/CheckClientDetails": return checkClientDetails(request);
            case "IRegistrationService/SendRequest": return sendRequest(request, "Registration", false);
            default: return null;
        }
    }

    // Sign-in: the WS-Security header carries the user name and the token AuthenticateUser handed out.

    private User authenticate(SoapRequest request) throws Fault {
        if (request.userName == null || request.password == null || request.password.isEmpty()) {
            throw new Fault(50006, "The request carries no security token");
        }
        String userName = this.state.checkToken(request.password, request.userName);
        if (userName == null) {
            throw new Fault(54011, "The security token has expired or is not valid");
        }
        return this.state.getUser(userName);
    }

    private User knownUser(String userName) throws Fault {
        User user = this.state.getUser(userName);
        if (user == null) {
            throw new Fault(54004, "Unknown user " + userName);
        }
        return user;
    }

    private static String now() {
        return new DateTime(DateTimeZone.UTC).toString();
    }

    private static byte[] base64(String text) {
        return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    // Discovery

    private String getServiceAddress(SoapRequest request) throws Fault {
        String serviceType = request.text("serviceType");
        for (String[] service : SERVICES) {
            if (service[0].equalsIgnoreCase(serviceType)) {
                String address = "https://" + request.host + "/" + this.state.getEnvironment() + "/" + service[1];
                return new SoapWriter().start("t:GetServiceAddressResponse")
                        .value("t:GetServiceAddressResult", address).finish();
            }
        }
        throw new Fault(50010, "No service of type '" + serviceType + "' is available");
    }

    // Identity

    private String authenticateUser(SoapRequest request) throws Fault {
        User user = this.state.getUser(request.text("userName"));
        if (user == null || !user.getPassword().equals(request.text("password"))) {
            throw new Fault(54004, "The user name or password is not valid");
        }
        // An expired password no longer signs in (the user's passwordExpiry, as GetPasswordExpiryTime answers it)
        if (!user.getPasswordExpiry().isEmpty() && new DateTime(user.getPasswordExpiry()).isBeforeNow()) {
            throw new Fault(54004, "The password has expired");
        }
        return new SoapWriter().start("t:AuthenticateUserResponse")
                .value("t:AuthenticateUserResult", this.state.issueToken(user.getUserName())).finish();
    }

    private String getUser(SoapRequest request) throws Fault {
        authenticate(request);
        User user = knownUser(request.text("userName"));
        SoapWriter writer = new SoapWriter().start("t:GetUserResponse").start("t:GetUserResult")
                .value("a:DisplayName", user.getDisplayName()).value("a:UserName", user.getUserName());
        writeNameValuePairs(writer.start("a:Properties"), user.getProperties());
        return writer.finish();
    }

    private static void writeNameValuePairs(SoapWriter writer, Map<String, String> pairs) {
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            writer.start("a:NameValuePair").value("a:Name", pair.getKey()).value("a:Value", pair.getValue()).end();
        }
    }

    private String getUserPermissions(SoapRequest request) throws Fault {
        authenticate(request);
        User user = knownUser(request.text("userName"));
        SoapWriter writer = new SoapWriter().start("t:GetUserPermissionsResponse").start("t:GetUserPermissionsResult");
        for (String[] permission : user.getPermissions()) {
            writer.start("a:Permission").value("a:Action", permission[0]).value("a:DisplayName", permission[1])
                    .value("a:ExternalName", permission[2]).value("a:Resource", permission[3]).end();
        }
        return writer.finish();
    }

    private String getUserProperties(SoapRequest request) throws Fault {
        authenticate(request);
        User user = knownUser(request.text("userName"));
        SoapWriter writer = new SoapWriter().start("t:GetUserPropertiesResponse").start("t:GetUserPropertiesResult");
        writeNameValuePairs(writer, user.getProperties());
        return writer.finish();
    }

    private String getEncryptionKey(SoapRequest request) throws Fault {
        User user = authenticate(request);
        return new SoapWriter().start("t:GetEncryptionKeyResponse")
                .value("t:GetEncryptionKeyResult", base64(user.getEncryptionKey())).finish();
    }

    private String changePassword(SoapRequest request) throws Fault {
        authenticate(request);
        User user = knownUser(request.text("userName"));
        if (!user.getPassword().equals(request.text("oldPassword"))) {
            throw new Fault(54021, "The current password is not correct");
        }
        user.setPassword(request.text("newPassword"));
        return new SoapWriter().empty("t:ChangePasswordResponse").finish();
    }

    private String getPasswordExpiryTime(SoapRequest request) throws Fault {
        authenticate(request);
        User user = knownUser(request.text("userName"));
        return new SoapWriter().start("t:GetPasswordExpiryTimeResponse")
                .value("t:GetPasswordExpiryTimeResult", user.getPasswordExpiry()).finish();
    }

    // Task queue

    /**
     * The user's queued tasks the device does not hold come as New (and are then sent); tasks the device reports
     * leave the queue (acknowledged), or come as Deleted when withdrawn, completed or unknown. GetTaskUpdates2
     * carries the task documents, GetExistingTaskUpdates2 leaves them for GetTask2.
     */
    private String getTaskUpdates(SoapRequest request, boolean withData) throws Fault {
        authenticate(request);
        String userName = request.text("userName");
        List<UUID> onDevice = new ArrayList<UUID>();
        for (String id : request.operation.texts("tasksOnDevice")) {
            onDevice.add(UUID.fromString(id));
        }
        String resultName = withData ? "t:GetTaskUpdates2Result" : "t:GetExistingTaskUpdates2Result";
        SoapWriter writer = new SoapWriter()
                .start(withData ? "t:GetTaskUpdates2Response" : "t:GetExistingTaskUpdates2Response").start(resultName);
        synchronized (this.state) {
            for (TaskEntry task : this.state.getTasks()) {
                if (task.getUserName().equalsIgnoreCase(userName) && !onDevice.contains(task.getId())
                        && (task.getState() == TaskState.Queued || task.getState() == TaskState.Sent)) {
                    writeTaskUpdate(writer, task, "New", withData);
                    task.setState(TaskState.Sent);
                }
            }
            for (UUID id : onDevice) {
                TaskEntry task = this.state.getTask(id);
                if (task == null || task.getState() == TaskState.Withdrawn || task.getState() == TaskState.Completed) {
                    writer.start("q:TaskUpdateInfo").value("q:CreatedAt", task == null ? now() : task.getCreatedAt())
                            .value("q:FormTypeId", task == null ? NIL : task.getFormTypeId()).value("q:Id", id)
                            .value("q:Status", "Deleted").nil("q:TaskData").value("q:UserName", userName).end();
                } else if (task.getState() != TaskState.Acknowledged) {
                    task.setState(TaskState.Acknowledged);
                }
            }
        }
        return writer.finish();
    }

    private static void writeTaskUpdate(SoapWriter writer, TaskEntry task, String status, boolean withData) {
        writer.start("q:TaskUpdateInfo").value("q:CreatedAt", task.getCreatedAt())
                .value("q:FormTypeId", task.getFormTypeId()).value("q:Id", task.getId()).value("q:Status", status);
        if (withData) {
            writeTaskData(writer.start("q:TaskData"), task.getFormat(), false,
                    task.getDocument().getBytes(StandardCharsets.UTF_8));
            writer.end();
        } else {
            writer.nil("q:TaskData");
        }
        writer.value("q:UserName", task.getUserName()).end();
    }

    /** The content of a TaskData element: no attachments, the document in Base64. */
    private static void writeTaskData(SoapWriter writer, String format, boolean compressed, byte[] content) {
        writer.nil("q:Attachments").value("q:Compressed", compressed).value("q:Content", base64(content))
                .value("q:Format", format);
    }

    private String getTask(SoapRequest request) throws Fault {
        authenticate(request);
        TaskEntry task = this.state.getTask(UUID.fromString(request.text("taskId")));
        if (task == null) {
            throw new Fault(58000, "Unknown task " + request.text("taskId"));
        }
        synchronized (this.state) {
            if (task.getState() == TaskState.Queued) {
                task.setState(TaskState.Sent);
            }
        }
        SoapWriter writer = new SoapWriter().start("t:GetTask2Response").start("t:GetTask2Result")
                .value("q:CreatedAt", task.getCreatedAt()).value("q:FormTypeId", task.getFormTypeId())
                .value("q:Id", task.getId()).value("q:LastMessageSent", lastMessageSent(task.getId()))
                .value("q:Status", task.getState() == TaskState.Withdrawn ? "Abandoned" : "New").start("q:TaskData");
        writeTaskData(writer, task.getFormat(), false, task.getDocument().getBytes(StandardCharsets.UTF_8));
        return writer.end().value("q:UserName", task.getUserName()).value("q:OwnerId", task.getOwnerId())
                .value("q:SourceServiceName", task.getSourceServiceName()).finish();
    }

    private String lastMessageSent(UUID taskId) {
        String name = "";
        for (ReceivedEvent event : this.state.getEvents()) {
            if (taskId.equals(event.getTaskId())) {
                name = event.getMessageName();
            }
        }
        return name;
    }

    /**
     * A task message (a request, an event or a completed task): stored, and written to output/events. A message
     * for a scheduled task the server does not know is refused (58000); a TaskComplete message completes the task.
     * The answer is the message's own data.
     */
    private String sendRequest(SoapRequest request, String service, boolean signedIn) throws Exception {
        String userName = signedIn ? authenticate(request).getUserName() : null;
        XmlNode message = request.operation.child("message");
        UUID taskId = parseUuid(message.text("TaskId"));
        XmlNode taskData = message.child("TaskData");
        boolean compressed = taskData != null && taskData.boolValue("Compressed");
        byte[] content = taskData == null ? new byte[0] : base64(taskData.text("Content"));
        String format = taskData == null || taskData.text("Format") == null ? "Xml" : taskData.text("Format");
        String messageName = message.text("MessageName");
        boolean completion = messageName != null && messageName.endsWith("TaskComplete");
        synchronized (this.state) {
            TaskEntry task = this.state.getTask(taskId);
            if (signedIn && !NIL.equals(taskId) && task == null) {
                throw new Fault(58000, "Unknown task " + taskId);
            }
            ReceivedEvent event = new ReceivedEvent(service, parseUuid(message.text("MessageId")), messageName, taskId,
                    userName, completion, format, compressed ? gunzip(content) : content);
            storeEvent(event);
            if (completion && task != null) {
                task.setState(TaskState.Completed);
            }
        }
        SoapWriter writer = new SoapWriter().start("t:SendRequestResponse")
                .start("t:SendRequestResult");
        writeTaskData(writer, format, compressed, content);
        return writer.finish();
    }

    /**
     * A block of a task event: blocks arrive in order (else 58011); when all DataTransportSize bytes are in, the
     * event is stored (a second time: 58003). A completion event completes its scheduled task (unknown: 58000).
     */
    private String sendTaskEventData(SoapRequest request) throws Exception {
        authenticate(request);
        XmlNode block = request.operation.child("dataBlock");
        UUID eventId = parseUuid(block.text("EventId"));
        UUID taskId = parseUuid(block.text("TaskId"));
        boolean scheduled = block.boolValue("IsTaskScheduled");
        boolean completion = block.boolValue("IsCompletionEvent");
        int size = block.intValue("DataTransportSize", 0);
        int offset = block.intValue("Offset", 0);
        byte[] data = base64(block.text("Data"));
        synchronized (this.state) {
            for (ReceivedEvent event : this.state.getEvents()) {
                if (eventId.equals(event.getEventId())) {
                    throw new Fault(58003, "The event " + eventId + " has already been received");
                }
            }
            TaskEntry task = this.state.getTask(taskId);
            if (scheduled && task == null) {
                throw new Fault(58000, "Unknown task " + taskId);
            }
            ByteArrayOutputStream received = this.pendingEvents.get(eventId);
            if (received == null) {
                received = new ByteArrayOutputStream();
                this.pendingEvents.put(eventId, received);
            }
            if (offset != received.size()) {
                throw new Fault(58011, "Block at offset " + offset + " does not follow the " + received.size()
                        + " bytes received");
            }
            received.write(data);
            if (received.size() >= size) {
                this.pendingEvents.remove(eventId);
                byte[] content = received.toByteArray();
                storeEvent(new ReceivedEvent("SendTaskEventData", eventId, block.text("MessageName"), taskId,
                        block.text("UserName"), completion, block.text("Format"),
                        block.boolValue("IsDataCompressed") ? gunzip(content) : content));
                if (completion && task != null) {
                    task.setState(TaskState.Completed);
                }
            }
        }
        return new SoapWriter().empty("t:SendTaskEventDataResponse").finish();
    }

    private void storeEvent(ReceivedEvent event) throws IOException {
        this.state.addEvent(event);
        File directory = new File(this.state.getOutputDirectory(), "events");
        directory.mkdirs();
        String extension = "Json".equalsIgnoreCase(event.getFormat()) ? ".json" : ".xml";
        Files.write(new File(directory, event.getEventId() + extension).toPath(), event.getContent());
    }

    private String getResource(SoapRequest request) throws Fault {
        authenticate(request);
        byte[] resource = taskResource(request.text("fileName"));
        return new SoapWriter().start("t:GetResourceResponse").value("t:GetResourceResult", resource.length).finish();
    }

    private String getResourceData(SoapRequest request) throws Fault {
        authenticate(request);
        byte[] resource = taskResource(request.text("fileName"));
        return new SoapWriter().start("t:GetResourceDataResponse").value("t:GetResourceDataResult",
                base64(range(resource, request.operation.intValue("fileOffset", 0),
                        request.operation.intValue("numberOfBytes", resource.length)))).finish();
    }

    private byte[] taskResource(String name) throws Fault {
        byte[] resource = this.state.getTaskResource(name);
        if (resource == null) {
            throw new Fault(58000, "Unknown task resource " + name);
        }
        return resource;
    }

    private static byte[] range(byte[] data, int offset, int count) {
        int start = Math.max(0, Math.min(offset, data.length));
        return Arrays.copyOfRange(data, start, Math.min(data.length, start + Math.max(0, count)));
    }

    // Reference data

    /**
     * Add for files the device lacks, Update for another version. Files the server does not publish, such as the
     * forms the app ships, are left on the device.
     */
    private String getReferenceUpdates(SoapRequest request) throws Fault {
        authenticate(request);
        Map<String, String> onDevice = new LinkedHashMap<String, String>();
        XmlNode files = request.operation.child("filesOnDevice");
        if (files != null) {
            for (XmlNode file : files.children) {
                onDevice.put(file.text("FileName").toLowerCase(), file.text("Version"));
            }
        }
        SoapWriter writer = new SoapWriter().start("t:GetReferenceUpdatesResponse").start("t:GetReferenceUpdatesResult");
        for (ReferenceFile file : this.state.getReferenceFiles()) {
            String version = onDevice.get(file.getName().toLowerCase());
            if (version == null) {
                writeManifestItem(writer, "Add", file);
            } else if (!file.getVersion().equals(version)) {
                writeManifestItem(writer, "Update", file);
            }
        }
        return writer.finish();
    }

    private static void writeManifestItem(SoapWriter writer, String action, ReferenceFile file) {
        writer.start("r:ManifestItem").value("r:Action", action).value("r:Checksum", file.getChecksum())
                .value("r:FileName", file.getVersionedName()).value("r:FileSize", file.getContent().length)
                .value("r:FileType", file.getFileType()).value("r:IsCompressed", file.isCompressed())
                .value("r:TransportSize", file.transport().length).value("r:Name", file.getName())
                .value("r:Version", file.getVersion()).end();
    }

    /** The requested files (by their versioned names) in a zip archive, the same bytes for the same request. */
    private byte[] archive(SoapRequest request) throws Exception {
        authenticate(request);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        XmlNode requested = request.operation.child("requestedFiles");
        for (XmlNode item : requested == null ? new ArrayList<XmlNode>() : requested.children) {
            ReferenceFile file = referenceFile(item.text("FileName"));
            ZipEntry entry = new ZipEntry(file.getVersionedName());
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(file.getContent());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private ReferenceFile referenceFile(String name) throws Fault {
        ReferenceFile file = this.state.getReferenceFile(name);
        if (file == null) {
            for (ReferenceFile candidate : this.state.getReferenceFiles()) {
                if (candidate.getVersionedName().equalsIgnoreCase(name)) {
                    file = candidate;
                }
            }
        }
        if (file == null) {
            throw new Fault(56004, "Unknown reference data item " + name);
        }
        return file;
    }

    private String getArchive(SoapRequest request) throws Exception {
        return new SoapWriter().start("t:GetReferenceUpdatesArchiveResponse")
                .value("t:GetReferenceUpdatesArchiveResult", base64(archive(request))).finish();
    }

    private String getArchiveData(SoapRequest request) throws Exception {
        byte[] zip = archive(request);
        return new SoapWriter().start("t:GetReferenceUpdatesArchiveDataResponse")
                .value("t:GetReferenceUpdatesArchiveDataResult", base64(range(zip,
                        request.operation.intValue("fileOffset", 0),
                        request.operation.intValue("numberOfBytes", zip.length)))).finish();
    }

    private String getArchiveManifest(SoapRequest request) throws Exception {
        byte[] zip = archive(request);
        String version = new DateTime(DateTimeZone.UTC).toString("yyyyMMdd");
        return new SoapWriter().start("t:GetReferenceUpdatesArchiveManifestResponse")
                .start("t:GetReferenceUpdatesArchiveManifestResult").value("r:Action", "Add")
                .value("r:Checksum", StandInState.md5(zip)).value("r:FileName", "archive." + version + ".zip")
                .value("r:FileSize", zip.length).value("r:FileType", "Archive").value("r:IsCompressed", false)
                .value("r:TransportSize", zip.length).value("r:Name", "archive.zip").value("r:Version", version)
                .finish();
    }

    private String getItem(SoapRequest request) throws Fault {
        authenticate(request);
        ReferenceFile file = referenceFile(request.text("resourceFileName"));
        return new SoapWriter().start("t:GetItemResponse").value("t:GetItemResult", base64(file.transport())).finish();
    }

    private String getItemData(SoapRequest request) throws Fault {
        authenticate(request);
        ReferenceFile file = referenceFile(request.text("itemName"));
        return new SoapWriter().start("t:GetItemDataResponse").value("t:GetItemDataResult",
                base64(range(file.transport(), request.operation.intValue("fileOffset", 0),
                        request.operation.intValue("numberOfBytes", file.transport().length)))).finish();
    }

    // Messaging

    /**
     * The user's messages the device lacks (but for deleted ones) or holds in another state, and Deleted for ids
     * the server lacks.
     */
    private String getUserMessageUpdates(SoapRequest request) throws Fault {
        User user = authenticate(request);
        Map<UUID, String> onDevice = new LinkedHashMap<UUID, String>();
        XmlNode current = request.operation.child("currentMessages");
        if (current != null) {
            for (XmlNode status : current.children) {
                onDevice.put(UUID.fromString(status.text("Id")), status.text("Status"));
            }
        }
        SoapWriter writer = new SoapWriter().start("v:GetUserMessageUpdatesResponse")
                .start("v:GetUserMessageUpdatesResult");
        for (MessageEntry message : this.state.getMessages()) {
            if (message.getTo().equalsIgnoreCase(user.getUserName())) {
                String deviceStatus = onDevice.remove(message.getId());
                if (!message.getStatus().name().equals(deviceStatus)
                        && (deviceStatus != null || message.getStatus() != MessageStatus.Deleted)) {
                    writer.start("v:UserMessageStatus").value("m:Id", message.getId())
                            .value("m:Status", message.getStatus()).end();
                }
            }
        }
        for (UUID id : onDevice.keySet()) {
            writer.start("v:UserMessageStatus").value("m:Id", id).value("m:Status", MessageStatus.Deleted).end();
        }
        return writer.finish();
    }

    private String getUserMessages(SoapRequest request) throws Fault {
        User user = authenticate(request);
        SoapWriter writer = new SoapWriter().start("v:GetUserMessagesResponse").start("v:GetUserMessagesResult");
        for (String id : request.operation.texts("messageIds")) {
            MessageEntry message = this.state.getMessage(UUID.fromString(id));
            if (message != null && message.getTo().equalsIgnoreCase(user.getUserName())) {
                writer.start("v:UserMessage").start("v:Attachments");
                for (Object[] attachment : message.attachments()) {
                    writer.start("v:MessageAttachment").value("m:Name", attachment[0])
                            .value("m:Content", base64((byte[]) attachment[1])).end();
                }
                writer.end().value("m:Content", message.getContent()).value("m:From", message.getFrom())
                        .value("m:Id", message.getId()).value("m:SentAt", message.getSentAt())
                        .value("m:Status", message.getStatus()).value("m:Subject", message.getSubject())
                        .value("m:To", message.getTo()).end();
            }
        }
        return writer.finish();
    }

    /** AcknowledgeMessages: Created -> Received; MarkMessageAsRead: Read; MarkMessageAsDeleted: Deleted. */
    private String setMessageStatus(SoapRequest request, String operation) throws Fault {
        User user = authenticate(request);
        List<String> ids = operation.equals("AcknowledgeMessages") ? request.operation.texts("messageIds")
                : Arrays.asList(request.text("id"));
        synchronized (this.state) {
            for (String id : ids) {
                MessageEntry message = this.state.getMessage(UUID.fromString(id.trim()));
                if (message == null || !message.getTo().equalsIgnoreCase(user.getUserName())) {
                    throw new Fault(57000, "Unknown message " + id);
                }
                if (operation.equals("MarkMessageAsRead")) {
                    message.setStatus(MessageStatus.Read);
                } else if (operation.equals("MarkMessageAsDeleted")) {
                    message.setStatus(MessageStatus.Deleted);
                } else if (message.getStatus() == MessageStatus.Created) {
                    message.setStatus(MessageStatus.Received);
                }
            }
        }
        return new SoapWriter().empty("v:" + operation + "Response").finish();
    }

    // Notification

    private String waitForNotification(SoapRequest request) throws Exception {
        User user = authenticate(request);
        int seconds = request.operation.intValue("secondsToWait", 0);
        boolean[] cancelled = new boolean[1];
        NotificationEntry notification = this.state.waitForNotification(user.getUserName(), seconds * 1000L, cancelled);
        SoapWriter writer = new SoapWriter().start("t:WaitForNotificationResponse").start("t:WaitForNotificationResult");
        if (notification == null) {
            writer.nil("t:Notification").value("t:Status", cancelled[0] ? "CancelledWait" : "NoItem");
        } else {
            writer.start("t:Notification").value("t:Id", notification.getId()).value("t:Type", notification.getType())
                    .value("t:UserName", notification.getUserName()).end().value("t:Status", "ItemPending");
        }
        return writer.finish();
    }

    private String acknowledgeNotification(SoapRequest request) throws Fault {
        authenticate(request);
        this.state.acknowledgeNotification(UUID.fromString(request.text("notificationId")));
        return new SoapWriter().empty("t:AcknowledgeNotificationResponse").finish();
    }

    private String cancelWait(SoapRequest request) throws Fault {
        User user = authenticate(request);
        this.state.cancelWait(user.getUserName());
        return new SoapWriter().empty("t:CancelWaitResponse").finish();
    }

    // Logging (no sign-in): uploads are written to output/logs

    private String addMobileLogData(SoapRequest request) throws IOException {
        File directory = new File(this.state.getOutputDirectory(), "logs");
        directory.mkdirs();
        File file = new File(directory, safeName(request.text("environment")) + "-" + safeName(request.text("user"))
                + "-" + nextUpload() + ".log.gz");
        Files.write(file.toPath(), base64(request.text("compressedLogFile")));
        this.state.addUpload(file);
        return new SoapWriter().empty("t:AddMobileLogDataResponse").finish();
    }

    /** An attachment of a log entry; the same file a second time is refused with 52000 (the device drops it). */
    private String addLogEntryAttachment(SoapRequest request) throws Exception {
        File directory = new File(new File(this.state.getOutputDirectory(), "logs"),
                safeName(request.text("logEntryId")));
        directory.mkdirs();
        File file = new File(directory, safeName(new File(String.valueOf(request.text("fileName"))).getName()));
        if (file.exists()) {
            throw new Fault(52000, "The log file " + file.getName() + " has already been received");
        }
        Files.write(file.toPath(), base64(request.text("fileData")));
        this.state.addUpload(file);
        return new SoapWriter().empty("t:AddLogEntryAttachmentResponse").finish();
    }

    private synchronized int nextUpload() {
        return ++this.uploadCount;
    }

    private static String safeName(String name) {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // GPS: each batch is written to output/gps as JSON

    private String insertOperativesCoordinates(SoapRequest request) throws Exception {
        authenticate(request);
        List<Map<String, String>> coordinates = new ArrayList<Map<String, String>>();
        XmlNode list = request.operation.child("gpsCoordinates");
        for (XmlNode coordinate : list == null ? new ArrayList<XmlNode>() : list.children) {
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (XmlNode value : coordinate.children) {
                values.put(value.name, value.isNil() ? null : value.text);
            }
            coordinates.add(values);
        }
        File directory = new File(this.state.getOutputDirectory(), "gps");
        directory.mkdirs();
        File file = new File(directory, "batch-" + nextUpload() + ".json");
        new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(file, coordinates);
        this.state.addUpload(file);
        return new SoapWriter().empty("t:InsertOperativesCoordinatesResponse").finish();
    }

    // Device settings

    private String getAllDeviceSettings(SoapRequest request) throws Fault {
        authenticate(request);
        SoapWriter writer = new SoapWriter().start("t:GetAllDeviceSettingsResponse").start("t:GetAllDeviceSettingsResult");
        for (Map.Entry<String, String> setting : this.state.getDeviceSettings().entrySet()) {
            writer.start("d:DeviceSetting").value("d:Name", setting.getKey()).value("d:Value", setting.getValue()).end();
        }
        return writer.finish();
    }

    // Client validation: the client's version against server.json's minimumClientVersion

    private String checkClientDetails(SoapRequest request) {
        XmlNode version = request.operation.child("clientDetails").child("Version");
        int[] client = { version.intValue("_Major", 0), version.intValue("_Minor", 0), version.intValue("_Build", 0),
                version.intValue("_Revision", 0) };
        String[] minimum = this.state.getMinimumClientVersion().split("\\.");
        int compare = 0;
        for (int i = 0; i < client.length && compare == 0; i++) {
            compare = Integer.compare(client[i], i < minimum.length ? Integer.parseInt(minimum[i]) : 0);
        }
        boolean succeeded = compare >= 0;
        return new SoapWriter().start("c:CheckClientDetailsResponse").start("c:CheckClientDetailsResult")
                .value("c:Message", succeeded ? "" : "Version " + this.state.getMinimumClientVersion() + " or later is required")
                .value("c:UpdateUrl", succeeded ? "" : "https://" + request.host + "/" + this.state.getEnvironment()
                        + "/Downloads/ContosoPortal.apk")
                .value("c:ValidationSucceeded", succeeded).finish();
    }

    private static UUID parseUuid(String text) {
        return text == null || text.trim().isEmpty() ? NIL : UUID.fromString(text.trim());
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }
}
