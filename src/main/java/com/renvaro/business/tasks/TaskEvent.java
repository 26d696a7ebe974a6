/*
 * Keeps one queued task message on disk, together with its task id, event id, user name and
 * completion flag. The public constructor picks an unused file name in the messages directory, and
 * save serialises the fields to JSON and writes them through EncryptedFileStore. load reads a file
 * back as plain or encrypted JSON, fills in ids that are missing and remembers which file it came
 * from. File names hold the task id and the message name, with a counter added when a name is
 * taken, and the static helpers parse those parts back out. An event can also be renamed into the
 * quarantine directory, deleted, or turned into a send request.
 */
package com.renvaro.business.tasks;

import android.util.Base64;

import com.renvaro.common.Constants;
import com.renvaro.common.FileUtils;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.requests.SendCompletedEvent;
import com.renvaro.business.requests.SendEventRequest2;
import com.renvaro.business.tasks.exceptions.FailedToLoadEventException;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.exceptions.FormatException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.AttachmentInfo;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEvent {
	private UUID eventId;
	private UUID localTaskId;
	private TaskMessage message;
	/**
	 * Where the event lives on disk: set by the constructor to an unused name, by load to the file
	 * that was read, and by moveToQuarantine after a successful rename.
	 */
	private File file;
	private String userName;
	/**
	 * Saved as IsCompletionEvent, and decides in createRequest whether a SendCompletedEvent or a
	 * plain SendEventRequest2 is built.
	 */
	private boolean completionEvent;

	/**
	 * Used only by parseJson, which fills the fields from JSON; no file is chosen here because
	 * load sets it afterwards.
	 */
	private TaskEvent() {
	}

	public TaskMessage getMessage() {
		return message;
	}

	public void setMessage(TaskMessage message) {
		this.message = message;
	}


	public UUID getLocalTaskId() {
		return localTaskId;
	}

	public void setLocalTaskId(UUID localTaskId) {
		this.localTaskId = localTaskId;
	}

	public UUID getEventId() {
		return eventId;
	}

	public void setEventId(UUID eventId) {
		this.eventId = eventId;
	}

	public boolean isCompletionEvent() {
		return completionEvent;
	}

	public void setCompletionEvent(boolean completionEvent) {
		this.completionEvent = completionEvent;
	}

	/**
	 * Needs a non-null message; true when the message's task id is the Constants.UNSCHEDULED_ID
	 * sentinel.
	 */
	private boolean isUnscheduled() {
		return Constants.UNSCHEDULED_ID.equals(message.getTaskId());
	};
	
	/**
	 * Identity is the local task id plus the message name; eventId, user name and completion flag
	 * are ignored, so two saves of the same message for the same task compare equal.
	 */
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(other != null) {
			if(other instanceof TaskEvent) {
				TaskEvent otherEvent = (TaskEvent)other;
				if(localTaskId.equals(otherEvent.getLocalTaskId())) {
					if(otherEvent.getMessage() != null && message.getMessageName().equals(otherEvent.getMessage().getMessageName())) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Built from the same two fields as equals, so equal events hash alike; needs localTaskId and
	 * the message name to be non-null.
	 */
	@Override
	public int hashCode() {
		return  localTaskId.hashCode() ^ message.getMessageName().hashCode();
	}
	
	private String fileNameBase() {
		final String sanitisedMessageName = StringUtils.sanitise(message.getMessageName(), ".");
		return formatFileName(localTaskId, sanitisedMessageName);
	}
	
	private static String formatFileName(UUID taskId, String messageName) {
		// Builds "<taskId>.<messageName>.event"; messageNameFromFile reads back the second
		// dot-separated part.
		return String.format("%1$s.%2$s.%3$s", taskId.toString(), messageName, "event");
	}
	
	private static String formatIndexedFileName(UUID taskId, String messageName, int attempt) {
		// Puts the attempt number before the extension, e.g. "<taskId>.<messageName>.2.event".
		return String.format("%1$s.%2$s.%3$d.%4$s", taskId.toString(), messageName, attempt, "event");
	}
	
	private String indexedFileName(int attempt) {
		final String sanitisedMessageName = StringUtils.sanitise(message.getMessageName(), ".");
		return formatIndexedFileName(localTaskId, sanitisedMessageName, attempt);
	}
	

	/**
	 * Each new event gets a random eventId, and its file is chosen now from what already exists;
	 * the name is only taken once save writes the file.
	 */
	public TaskEvent(UUID taskId, TaskMessage message, String userName) {
		eventId = UUID.randomUUID();
		localTaskId = taskId;
		this.message = message;
		file = findUniqueFile(TaskEventManager.getMessagesDirectory());
		this.userName = userName;
	}
	
	/**
	 * Tries the plain name first, then suffixes 1, 2, … until none exists; if the base name and
	 * ".1" already exist, ".2" is returned.
	 */
	private File findUniqueFile(File directory) {
		String filename = fileNameBase();
		File file = new File(directory, filename);
		int attempt = 1;
		while (file.exists()) {
			filename = indexedFileName(attempt);
			file = new File(directory, filename);
			attempt++;
		}
		return file;
	}
	
	/**
	 * Same search as findUniqueFile, but the caller passes a message name that is already
	 * formatted, and it is used without sanitising.
	 */
	static File findUniqueEventFile(File directory, UUID taskId, String messageName) {
		String filename = formatFileName(taskId, messageName);
		File file = new File(directory, filename);
		int attempt = 1;
		while (file.exists()) {
			filename = formatIndexedFileName(taskId, messageName, attempt);
			file = new File(directory, filename);
			attempt++;
		}
		return file;
	}

	/**
	 * The task id is the text before the first dot; a name with no dot throws FormatException, and
	 * a prefix that is not a UUID makes UUID.fromString throw IllegalArgumentException.
	 */
	static UUID taskIdFromFile(File file) {
		final String name = FileUtils.getBaseName(file.getName());
		if(!name.contains(".")) {
			throw new FormatException("The TaskEvent filename is not in the expected format");
		}
		final String id = StringUtils.substringBefore(name, '.');
		return UUID.fromString(id);
	}

	/**
	 * Returns the second dot-separated segment; fewer than three segments, such as "abc.event",
	 * throws FormatException.
	 */
	static String messageNameFromFile(File file) {
		final String[] parts = file.getName().split("\\.");
		if(parts.length < 3) {
			throw new FormatException("The TaskEvent filename is not in the expected format");
		}

		return parts[1];
	}

	public static TaskEvent load(File file) throws FailedToLoadEventException {
		TaskEvent result;
		try {
			// Plain JSON files start with '{'; anything else is read as encrypted
			if ("{".equals(readPrefix(file, "{".length()))) {
				result = loadPlain(file);
			}
			else {
				result = loadEncrypted(file);
			}
			
			// parseJson builds the event without a file, so the source file is attached here so
			// that a later save, quarantine or delete targets it.
			result.file = file;
			if (result.isUnscheduled() && Constants.UNSCHEDULED_ID.equals(result.getLocalTaskId())) {
				result.setLocalTaskId(result.getMessage().getTaskId()); 
			}
			// readUuid turns a missing or empty EventId into UNSCHEDULED_ID; such events are given
			// a fresh random id here.
			if (Constants.UNSCHEDULED_ID.equals(result.getEventId())) {
				result.setEventId(UUID.randomUUID());
			}

		} catch (Throwable ex) {
			String errorMessage = AppContext
						.getContext()
						.getString(
								R.string.business_error_loading_event,
								ex.getMessage());
			AppLog.logError(ex, errorMessage);
			throw new FailedToLoadEventException(errorMessage, ex);
		}
		return result;
	}

	/**
	 * FileReader decodes with the platform default charset; on an empty file the buffer stays as
	 * NUL characters, so it never equals "{" and the file goes down the encrypted path.
	 */
	private static String readPrefix(File file, int prefixLength) throws IOException {
		FileReader reader = new FileReader(file);
		try {
			char[] buffer = new char[prefixLength];
			reader.read(buffer);
			return new String(buffer);
		}
		finally {
			reader.close();
		}
	}

	private static TaskEvent loadPlain(File file) throws IOException {
		return parseJson(FileUtils.readText(file));
	}

	private static TaskEvent loadEncrypted(File file) throws AuthenticationException, EncryptionUnavailableException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
		return parseJson(EncryptedFileStore.readFile(file));
	}

	/**
	 * Missing fields fall back to defaults: both ids become UNSCHEDULED_ID through readUuid,
	 * IsCompletionEvent becomes false and UserName becomes the empty string.
	 */
	private static TaskEvent parseJson(String content) throws IOException {
		JSONObject jo = AppContext.getJsonMapper().readValue(content, JSONObject.class);
		
		TaskEvent event = new TaskEvent();
		
		event.setEventId(readUuid(jo, "EventId"));
		event.setCompletionEvent(jo.optBoolean("IsCompletionEvent"));
		event.setLocalTaskId(readUuid(jo, "LocalTaskId"));
		event.setMessage(readMessage(jo, "Message"));
		event.setUserName(jo.optString("UserName"));
		
		return event;
	}

	/**
	 * Any Throwable from serialising or writing is logged and rethrown as
	 * FailedToSaveEventException, whose text carries the cause's message.
	 */
	public void save() throws FailedToSaveEventException {
		try {
			writeToFile();
		} catch (Throwable ex) {
			AppLog.logError(
					ex,
					AppContext
							.getContext()
							.getString(
									R.string.business_error_saving_event,
									toString()));
			throw new FailedToSaveEventException(AppContext
					.getContext()
					.getString(R.string.business_error_saving_event,
							ex.getMessage()), ex);
		}
	}

	private void writeToFile() throws JSONException, IOException  {
		EncryptedFileStore.writeFile(toJson(), file);
	}

	/**
	 * The field names must match those parseJson reads; eventId and localTaskId must be non-null
	 * or toString fails.
	 */
	private String toJson() throws JSONException, IOException {
		JSONObject jo = new JSONObject();

		jo.put("EventId", getEventId().toString());
		jo.put("IsCompletionEvent", isCompletionEvent());
		jo.put("LocalTaskId", getLocalTaskId().toString());
		jo.put("Message", messageToJson());
		jo.put("UserName", getUserName());
		
		return AppContext.getJsonMapper().writerWithDefaultPrettyPrinter().writeValueAsString(jo);
	}

	/**
	 * A JSON null, a missing field or an empty string all map to UNSCHEDULED_ID; a malformed value
	 * throws IllegalArgumentException from UUID.fromString.
	 */
	static UUID readUuid(JSONObject jo, String field) {
		String uuidString;
		if(jo.isNull(field)) {
			uuidString = null;
		}
		else {
			uuidString = jo.optString(field);
		}
		
		UUID uuid;
		if(StringUtils.isNullOrEmpty(uuidString)) {
			uuid = Constants.UNSCHEDULED_ID;
		}
		else {
			uuid = UUID.fromString(uuidString);
		}
		return uuid;		
	}

	/**
	 * Returns null when there is no Message object; the isNull check keeps a JSON null MessageName
	 * as a Java null instead of letting optString return text.
	 */
	private static TaskMessage readMessage(JSONObject jo, String field) {
		TaskMessage message = null;
		
		JSONObject joMessage = jo.optJSONObject(field);
		if(joMessage != null) {
			message = new TaskMessage();
			
			String messageName;
			if(joMessage.isNull("MessageName")) {
				messageName = null;
			}
			else {
				messageName = joMessage.optString("MessageName");
			}
			message.setMessageName(messageName);
			
			message.setSentAt(readDateTime(joMessage, "SentAt"));
			message.setTaskData(readTaskData(joMessage, "TaskData"));
			message.setTaskId(readUuid(joMessage, "TaskId"));
		}
		
		return message;
	}

	/**
	 * A null message is written as JSON null; otherwise the message's task id must be non-null.
	 */
	private JSONObject messageToJson() throws JSONException  {
		JSONObject jo;
		if(message == null) {
			jo = null;
		}
		else {
			jo = new JSONObject();

			jo.put("MessageName", message.getMessageName());
			jo.put("SentAt", formatDateTime(message.getSentAt()));
			jo.put("TaskData", taskDataToJson(message.getTaskData()));
			jo.put("TaskId", message.getTaskId().toString());
		}
		return jo;
	}

	/**
	 * An absent, null or empty value gives null; otherwise the text is parsed by Joda, which
	 * accepts the ISO form that formatDateTime writes.
	 */
	private static DateTime readDateTime(JSONObject jo, String field) {
		DateTime dateTime = null;
		
		String propertyValue;
		if(jo.isNull(field)) {
			propertyValue = null;
		}
		else {
			propertyValue = jo.optString(field);
		}
		
		if(!StringUtils.isNullOrEmpty(propertyValue)) {
			dateTime = DateTime.parse(propertyValue);
		}
		return dateTime;
	}

	private String formatDateTime(DateTime dateTime) {
		return dateTime == null ? null : dateTime.toString();
	}

	/**
	 * A missing TaskDataFormat defaults to Json, while an unknown name makes DataFormat.valueOf
	 * throw IllegalArgumentException.
	 */
	private static TaskData readTaskData(JSONObject jo, String field) {
		TaskData data;
		
		JSONObject joData = jo.optJSONObject(field);
		if(joData == null) {
			data = null;
		}
		else {
			data = new TaskData();
			data.setAttachments(readAttachments(joData, "Attachments"));
			data.setCompressed(joData.optBoolean("Compressed"));
			data.setContent(readBase64(joData, "Content"));
			data.setFormat(DataFormat.valueOf(joData.optString("TaskDataFormat", DataFormat.Json.name())));
		}
		return data;
	}

	private JSONObject taskDataToJson(TaskData data) throws JSONException {
		JSONObject jo;
		
		if(data == null) {
			jo = null;
		}
		else {
			jo = new JSONObject();
			
			jo.put("Attachments", attachmentsToJson(data.getAttachments()));
			jo.put("Compressed", data.isCompressed());
			jo.put("Content", encodeBase64(data.getContent()));
			// The format must be set, since name() is called on it directly.
			jo.put("TaskDataFormat", data.getFormat().name());
		}
		
		return jo;
	}

	/**
	 * Always returns a list and never null; elements that are not objects are skipped, and the
	 * fallback index counts only the attachments kept, so [obj, 5, obj] without Index gives
	 * indexes 0 and 1.
	 */
	private static Collection<AttachmentInfo> readAttachments(JSONObject jo, String field) {
		Collection<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();

		JSONArray array = jo.optJSONArray(field);
		if(array != null) {
			for(int i = 0; i < array.length(); i++) {
				JSONObject joAttachment = array.optJSONObject(i);
				if(joAttachment != null) {
					AttachmentInfo attachment = readAttachment(joAttachment, attachments.size());
					attachments.add(attachment);
				}
			}
		}
		return attachments;
	}

	/**
	 * A null or empty collection is written as JSON null, which readAttachments reads back as an
	 * empty list.
	 */
	private JSONArray attachmentsToJson(Collection<AttachmentInfo> attachments) throws JSONException {
		JSONArray array = null;
		if(attachments != null && attachments.size() != 0) {
			array = new JSONArray();
			int i = 0;
			for(AttachmentInfo attachment : attachments) {
				JSONObject joAttachment = attachmentToJson(attachment);
				array.put(i, joAttachment);
				i++;
			}
		}
		return array;
	}

	private static AttachmentInfo readAttachment(JSONObject jo, int index) {
		AttachmentInfo attachment = new AttachmentInfo();
		attachment.setContent(readBase64(jo, "Content"));
		attachment.setIndex(jo.optInt("Index", index));
		return attachment;
	}

	private JSONObject attachmentToJson(AttachmentInfo attachment) throws JSONException  {
		JSONObject jo;
		
		if(attachment == null) {
			jo = null;
		}
		else {
			jo = new JSONObject();
			
			jo.put("Content", encodeBase64(attachment.getContent()));
			jo.put("Index", attachment.getIndex());
		}
		return jo;
	}

	/**
	 * Decodes with Base64.DEFAULT, matching encodeBase64; since encodeBase64 writes a zero-length
	 * array as null, an empty content comes back as null.
	 */
	private static byte[] readBase64(JSONObject jo, String field) {
		String value;
		if(jo.isNull(field)) {
			value = null;
		}
		else {
			value = jo.optString(field);
		}
		byte[] result = null;
		if(!StringUtils.isNullOrEmpty(value)) {
			result = Base64.decode(value, Base64.DEFAULT);
		}
		return result;
	}

	private String encodeBase64(byte[] content) {
		String value;

		if(content == null || content.length == 0) {
			value = null;
		}
		else {
			value = Base64.encodeToString(content, Base64.DEFAULT);
		}
		return value;
	}

	/**
	 * mkdir creates only the last directory level. The quarantine name is chosen by the same rule
	 * as the messages directory, and file is updated only after the rename succeeds; on failure
	 * the error is logged, the exception thrown and the event keeps its old file.
	 */
	public void moveToQuarantine() throws FailedToSaveEventException {
		if(!TaskEventQueue.quarantineDirectory().exists()) {
			TaskEventQueue.quarantineDirectory().mkdir();
		}
		
		File quarantineFile = findUniqueFile(TaskEventQueue.quarantineDirectory());
		if(file.renameTo(quarantineFile)) {
			file = quarantineFile;
		}
		else {
			final String message = AppContext.getContext().getString(R.string.business_quarantine_event_failed, toString());
			AppLog.log(LogLevel.Error, message);
			throw new FailedToSaveEventException(message);
		}
	}

	/**
	 * Does nothing when the file is already gone; the result of File.delete is not checked.
	 */
	public void delete() {
		if(file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Completion events become a SendCompletedEvent and all others a SendEventRequest2, both
	 * carrying the message and the stored user name.
	 */
	SendEventRequest2 createRequest() {
		return isCompletionEvent()
				? new SendCompletedEvent(getMessage(), getUserName())
				: new SendEventRequest2(getMessage(), getUserName());
	};

	/**
	 * Needs a non-null message; an unscheduled event gives "<taskId> <messageName>", and any other
	 * gives the localised business_unscheduled_task_event text with the message name.
	 */
	@Override
	public String toString() {
		String message;
		if(isUnscheduled()) {
			message = String.format("%1$s %2$s", getMessage().getTaskId().toString(), getMessage().getMessageName());
		}
		else {
			message = AppContext.getContext().getString(R.string.business_unscheduled_task_event, getMessage().getMessageName());
		}
		return message;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
