/*
 * Single shared manager that turns form submissions into queued task events and holds the
 * TaskEventQueue that sends them with backoff retries. loadEvents2 must run first: it loads saved
 * event files, oldest first, into the queue and only then starts it. submitEvent and
 * recordTaskComplete encode the text (compressing long data), save a TaskEvent to disk and enqueue
 * it, while submitEventAsync sends a message directly on a thread pool without saving it. The
 * manager registers itself on the queue and passes local task ids on as UUID events to its save
 * and change listeners. lock guards the loaded flag and serialises loading against submitEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.BackoffSchedule;
import com.renvaro.common.CompressedTextCodec;
import com.renvaro.common.Constants;
import com.renvaro.common.Event;
import com.renvaro.common.Predicate;
import com.renvaro.common.QuarantineFileFilter;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.ConnectionState;
import com.renvaro.business.NotificationManager2;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.forms.FormSource;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.TaskRequest;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public enum TaskEventManager implements NavigationListener, TaskEventListener2 {
	Instance;

	/**
	 * Static cached pool shared by every submitEventAsync call; each send runs as its own task.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Filled lazily by getMessagesDirectory with no locking.
	 */
	private static File messagesDirectory;

	private TaskUuidObserverNotifier saveNotifier = new TaskUuidObserverNotifier();
	private TaskUuidListenerNotifier changeNotifier = new TaskUuidListenerNotifier();

	private TaskEventQueue eventQueue;
	private String quarantineNotificationText;
	/**
	 * Read and written only under lock; submitEvent refuses to run until this is true.
	 */
	private boolean eventsLoaded = false;
	private Object lock = new Object();

	TaskEventManager() {
		this.eventQueue = new TaskEventQueue(new BackoffSchedule(
				"1:10|4:30|5:120|7:300|10:1200", 3600));

		// The manager receives the queue's item-added and completion callbacks, which feed onEvent
		// and onNavigation.
		this.eventQueue.addItemAddedListener(this);
		this.eventQueue.addCompletionListener(this);
	}

	private TaskDataEncoder taskDataEncoder = new TaskDataEncoder(
			new Predicate<String, Boolean>() {
				@Override
				public Boolean evaluate(String obj) {
					// Compresses when the text is longer than 256 characters (counted in chars,
					// not UTF-8 bytes), so 300 chars are compressed and 256 are not.
					return obj.length() > 256;
				}
			});

	public boolean isLoaded() {
		synchronized (lock) {
			return eventsLoaded;
		}
	}

	public static File getMessagesDirectory() {
		if (null == messagesDirectory)
			messagesDirectory = new File(AppContext.getFilesDirectory(), "Messages");
		return messagesDirectory;
	}

	public void addSaveListener(TaskUuidObserver listener) {
		saveNotifier.addListener(listener);
	}

	public void addChangeListener(TaskUuidListener listener) {
		changeNotifier.addListener(listener);
	}

	/**
	 * Runs once: under lock, each event file is loaded and enqueued. A file that fails is handed
	 * to handleLoadFailure without stopping the rest. The queue starts only after every file has
	 * been tried, and later calls do nothing.
	 */
	public void loadEvents2() {
		synchronized (lock) {
			if (!eventsLoaded) {
				for (File file : listEventFiles()) {
					try {
						AppLog.log("TaskEventManager", LogLevel.Trace, "TaskEventManager: loading event from file " + file.getName());
						TaskEvent event = TaskEvent.load(file);
						enqueue(event);
					} catch (Throwable ex) {
						eventQueue.handleLoadFailure(file, ex);	
					}
				}

				eventsLoaded = true;
				eventQueue.start();
			}
		}
	}

	@Override
	public void onEvent(Event<TaskEvent> event) {
		// Only completion events are forwarded, and only when save listeners exist; listeners
		// receive the event's local task id.
		if (saveNotifier.hasListeners() && event.getValue().isCompletionEvent()) {
			Event<UUID> uuidEvent = new Event(this, event.getValue().getLocalTaskId());
			saveNotifier.fire(uuidEvent);
		}
	}

	public void ensureMessagesDirectory() throws CouldNotCreateDirectoryStructureException {
		ensureDirectory(getMessagesDirectory(), "Messages");
	}

	/**
	 * mkdir creates only the last path level, so the parent must exist; a null directory is
	 * reported by its display name, and a failed mkdir by its path.
	 */
	private void ensureDirectory(File directory, String directoryName) throws CouldNotCreateDirectoryStructureException {
		if (null == directory)
			throw new CouldNotCreateDirectoryStructureException(
					String.format(AppContext.getContext().getString(R.string.business_couldNotCreateDirectory), directoryName));

		if (!directory.exists())
			if (!directory.mkdir())
				throw new CouldNotCreateDirectoryStructureException(
						String.format(AppContext.getContext().getString(R.string.business_couldNotCreateDirectory), directory.getPath()));
	}

	/**
	 * Throws IllegalStateException before loadEvents2 has run; encoding and saving happen under
	 * lock, so they cannot run alongside loading.
	 */
	public void submitEvent(String messageName, FormSource ran, String taskData,
			final DataFormat dataFormat, DateTime sentAt) throws FailedToSaveEventException, IOException {
		synchronized (lock) {
			if (!eventsLoaded) {
				throw new IllegalStateException("Cannot send event until loadEvents() is called");
			}

			TaskData data = taskDataEncoder.encode(taskData, dataFormat);
			saveEvent(ran, data, sentAt, messageName);
		}
	}

	/**
	 * Builds the same message as saveEvent, but it is neither written to disk nor queued. The send
	 * runs on the executor, and the returned request lets the caller cancel it; cancellation is
	 * checked before sending and again before the callback.
	 */
	public TaskRequest submitEventAsync(String messageName, FormSource ran, String taskData,
			final DataFormat dataFormat, DateTime sentAt, QueueWorker callback)
			throws IOException {

		TaskMessage message = new TaskMessage();
		message.setMessageName(buildEventId(ran, messageName));
		// Only scheduled forms that are not subtasks keep their own id; everything else is sent
		// under UNSCHEDULED_ID.
		message.setTaskId(ran.isScheduled() && !ran.isSubTask() ? ran.getId() : Constants.UNSCHEDULED_ID);
		message.setSentAt(sentAt);
		message.setTaskData(taskDataEncoder.encode(taskData, dataFormat));

		TaskRequest request = new TaskRequest(message);
		final PendingSend pending = new PendingSend(request, callback);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				performSend(pending);
			}
		});

		return request;
	}

	/**
	 * Gives quarantined events another attempt through the queue.
	 */
	public void flush() {
		eventQueue.retryQuarantinedEvents();
	}
	
	public int getQuarantinedEventCount() {
		return eventQueue.getQuarantinedEventCount();
	}

	private class TaskDataEncoder {

		private Predicate<String, Boolean> predicate;

		public TaskDataEncoder(Predicate<String, Boolean> predicate) {
			this.predicate = predicate;
		}

		public TaskData encode(String data, DataFormat dataFormat)
				throws IOException {
			TaskData taskData = new TaskData();
			// Content is stored as UTF-8 bytes, and compression then replaces those bytes when the
			// predicate accepts the original text.
			taskData.setContent(data.getBytes("UTF-8"));
			taskData.setCompressed(predicate.evaluate(data));
			taskData.setFormat(dataFormat);

			if (taskData.isCompressed()) {
				taskData.setContent(CompressedTextCodec
						.compress(taskData.getContent()));
			}

			return taskData;
		}
	}

	/**
	 * Joins the form name and the message name with a dot, e.g. form "Survey" and "TaskComplete"
	 * give "Survey.TaskComplete".
	 */
	private static String buildEventId(FormSource form, String messageName) {
		return StringUtils.concat(new CharSequence[] { form.getName(), ".", messageName });
	}

	private class PendingSend {
		public TaskRequest request;
		public QueueWorker callback;

		public PendingSend(TaskRequest request, QueueWorker callback) {
			this.request = request;
			this.callback = callback;
		}
	}

	/**
	 * Runs on an executor thread; send2 is skipped when the request was cancelled first, and the
	 * callback is skipped when it was cancelled during the send.
	 */
	private void performSend(PendingSend pending) {
		if (!pending.request.isCancelled()) {
			CommsScheduler.Instance.send2(pending.request);

			if (!pending.request.isCancelled() && pending.callback != null) {
				pending.callback.process();
			}
		}
	}

	/**
	 * Unlike submitEvent, this neither takes lock nor checks that events are loaded.
	 */
	void recordTaskComplete(FormSource ran, String taskData,
			final DataFormat dataFormat, DateTime sentAt) throws FailedToSaveEventException, IOException {
		TaskData data = taskDataEncoder.encode(taskData, dataFormat);
		saveEvent(ran, data, sentAt, "TaskComplete");
	}

	/**
	 * The event is saved before it is enqueued, so its file is on disk before the queue holds it.
	 * The event's local task id is always the form id, even when the message uses UNSCHEDULED_ID.
	 * Only the "TaskComplete" name marks a completion event.
	 */
	private void saveEvent(FormSource ran, TaskData data, DateTime sentAt, String messageName)
			throws FailedToSaveEventException {

		TaskMessage tm = new TaskMessage();
		tm.setMessageName(buildEventId(ran, messageName));
		tm.setTaskId(ran.isScheduled() && !ran.isSubTask() ? ran.getId() : Constants.UNSCHEDULED_ID);
		tm.setSentAt(sentAt);
		tm.setTaskData(data);

		AppLog.log(LogLevel.Trace, String.format("Creating TaskEvent for %1$s event for task %2$s", tm.getMessageName(), ran.getId().toString()));
		// Assumes there are current credentials; the name is stored with the event and later used
		// to build its send request.
		String userName = CredentialsManager.getInstance().getCurrentCredentials().getName();
		
		TaskEvent e = new TaskEvent(ran.getId(), tm, userName);
		e.setCompletionEvent("TaskComplete".equals(messageName));
		e.save();

		AppLog.log(LogLevel.Trace, String.format("Saved %1$s event for task %2$s", tm.getMessageName(), ran.getId().toString()));

		AppLog.log("TaskEventManager", LogLevel.Trace, String.format("RemoteConnectionState: %1$s", RemoteConnectionState.getInstance().getConnectionState()));

		// When the remote state is Offline and notifications are enabled, the notification manager
		// is asked to retry.
		if(RemoteConnectionState.getInstance().getConnectionState() == ConnectionState.Offline) {
			if(NotificationManager2.isEnabled()) {
				NotificationManager2.getInstance().retry();
			}
		}
		enqueue(e);
	}

	public List<TaskEvent> getEvents() {
		return eventQueue.getPendingEvents();
	}

	public TaskEvent getCurrentEvent() {
		return eventQueue.getCurrentEvent();
	}

	private void enqueue(TaskEvent event) {
		eventQueue.enqueue(event);
	}

	private static File[] listEventFiles() {
		File[] result = getMessagesDirectory().listFiles(new QuarantineFileFilter("*.event"));
		// Oldest files first
		Arrays.sort(result, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long lhsModified = lhs.lastModified();
				long rhsModified = rhs.lastModified();
				return lhsModified < rhsModified ? -1 : (lhsModified > rhsModified ? 1 : 0);
			}
		});
		return result;
	}


	public String getQuarantineNotificationText() {
		return this.quarantineNotificationText;
	}
	
	public void setQuarantineNotificationText(String quarantineNotificationText) {
		this.quarantineNotificationText = quarantineNotificationText;
	}

	@Override
	public void onNavigation(Event<TaskEvent> event) {
		if (changeNotifier.hasListeners()) {
			Event<UUID> uuidEvent = new Event(this, event.getValue().getLocalTaskId());
			changeNotifier.fire(uuidEvent);
		}
	}
}
