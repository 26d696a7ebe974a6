/*
 * Runs a long-poll wait for server notifications on a background WorkerThread and routes what
 * arrives. startMonitoring builds a NotificationService2 from the current credentials and starts
 * the thread, whose task calls waitForNotifications. stopMonitoring cancels or aborts the pending
 * wait, kills the thread and clears both fields under monitorLock. A received notification goes to
 * the subscriber registered for its type, then to every queue, either through a QueueListener or
 * by appending to that queue's text file. Wait length comes from a WaitTimeStrategy that is told
 * of successes and failures, and static dispatchers fire launch and finish events around each
 * wait.
 */
package com.renvaro.business;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.common.CompletionLatch;
import com.renvaro.common.EventDispatcher;
import com.renvaro.common.FileUtils;
import com.renvaro.common.Preconditions;
import com.renvaro.common.StringUtils;
import com.renvaro.common.Task;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.logging.WorkerThread;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.notification.NotificationPendingStatus;
import com.renvaro.services.notification.NotificationService2;
import com.renvaro.services.notification.NotificationWaitResult;

import org.joda.time.DateTime;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationMonitor implements Closeable {

	public interface RequestLaunchedListener {
		void onRequestLaunched(FailureEvent event);
	}

	public interface RequestFinishedListener {
		void onRequestFinished(CompletionEvent event);
	}

	public interface QueueListener {
		void onNotification(String notificationType);
	}

	/**
	 * Static, so listeners added through any instance hear the events of every monitor.
	 */
	private static EventDispatcher<RequestLaunchedListener, FailureEvent> launchedListeners =
			new EventDispatcher<RequestLaunchedListener, FailureEvent>() {

				@Override
				protected void notifyListener(RequestLaunchedListener listener, FailureEvent data) {
					listener.onRequestLaunched(data);
				}
			};

	/**
	 * Guards add and remove only; waitForNotifications fires without taking this lock.
	 */
	private static Object launchedLock = new Object();

	public void addLaunchedListener(RequestLaunchedListener listener) {

		synchronized (launchedLock) {
			launchedListeners.addListener(listener);
		}
	}

	public void removeLaunchedListener(RequestLaunchedListener listener) {

		synchronized (launchedLock) {
			launchedListeners.removeListener(listener);
		}
	}

	private static EventDispatcher<RequestFinishedListener, CompletionEvent> finishedListeners =
			new EventDispatcher<RequestFinishedListener, CompletionEvent>() {

				@Override
				protected void notifyListener(RequestFinishedListener listener, CompletionEvent data) {
					listener.onRequestFinished(data);
				}
			};

	private static Object finishedLock = new Object();

	public void addFinishedListener(RequestFinishedListener listener) {

		synchronized (finishedLock) {
			finishedListeners.addListener(listener);
		}
	}

	public void removeFinishedListener(RequestFinishedListener listener) {

		synchronized (finishedLock) {
			finishedListeners.removeListener(listener);
		}
	}

	private WorkerThread notificationThread;
	private NotificationService2 notificationService;
	/**
	 * Set on a timeout while offline, or on any other exception when no stop was requested;
	 * startMonitoring clears it.
	 */
	private Exception lastError;
	private String statusText;
	private String message;
	/**
	 * Set in the finally block, so it marks the end of every wait, however it ended.
	 */
	private DateTime lastWaitEnd;
	private DateTime waitStart;
	/**
	 * Set on both ItemPending and NoItem results, so it records the last answered wait, not only
	 * the last real notification.
	 */
	private DateTime lastNotificationTime;

	/**
	 * Also becomes true on a NoItem result, so it means the server answered at least once since
	 * startMonitoring reset it.
	 */
	private boolean receivedNotification;

	/**
	 * Null before startMonitoring and after stopMonitoring, because the thread field is null then.
	 */
	public CompletionLatch getCompletionSignal() {
		return notificationThread == null ? null : notificationThread.getCompletionSignal();
	}

	public Exception getLastError() {
		return lastError;
	}

	public boolean hasError() {
		return lastError != null;
	}

	public String getMessage() {
		return message;
	}

	public boolean hasReceivedNotification() {
		return receivedNotification;
	}

	/**
	 * Serialises startMonitoring and stopMonitoring so that only one thread and one service exist
	 * at a time.
	 */
	private Object monitorLock = new Object();
	private boolean closed = false;
	/**
	 * True only while stopMonitoring is tearing down; the worker checks it so that a wait ended by
	 * the stop is not reported as a failure.
	 */
	private boolean stopRequested = false;

	/**
	 * One subscriber per notification type; addSubscriber rejects a second one.
	 */
	private HashMap<String, NotificationSubscriber> subscribers = new HashMap<>();
	private WaitTimeStrategy waitPolicy;

	/**
	 * putAll copies the entries, so later additions to either monitor's map do not affect the
	 * other.
	 */
	private NotificationMonitor(HashMap<String, NotificationSubscriber> existingSubscribers) {

		if (existingSubscribers != null)
			subscribers.putAll(existingSubscribers);

		// The setting is in minutes, default 10.
		int maximumMinutes = Settings.getInstance().getInt2(
				"Maximum notification wait time",
				10);

		// With the default the second argument is 10 * 60 = 600.
		waitPolicy = new WaitTimeAdjuster(120,
				maximumMinutes * 60);

		// Queue names are file names with the part from the first dot dropped, so "alerts.txt"
		// becomes "alerts".
		queueNames = new HashSet<String>();
		queueListeners = new HashMap<>();

		synchronized (queueNames) {

			// With no queues directory the set stays empty and dispatchToQueues does nothing.
			if (ResourceFileManager.getNotificationQueuesDirectory().exists()) {

				for (File file : ResourceFileManager.getNotificationQueuesDirectory().listFiles())
					queueNames.add(StringUtils.substringBefore(file.getName(), "."));
			}
		}
	}

	public NotificationMonitor() {
		// The cast picks the public copy constructor, because a bare null would also match the
		// private map constructor.
		this((NotificationMonitor) null);
	}

	public NotificationMonitor(NotificationMonitor existingMonitor) {
		this(existingMonitor == null ? null : existingMonitor.subscribers);
	}

	/**
	 * Does nothing while a thread exists, so repeated calls never start a second one; a malformed
	 * URL throws before any field changes.
	 */
	public void startMonitoring(String dataServiceUrl) throws MalformedURLException {

		synchronized (monitorLock) {

			if (notificationThread == null) {

				AuthSession session = CredentialsManager.getInstance().getCurrentCredentials();
				notificationService = new NotificationService2(
						new URL(dataServiceUrl),
						Settings.Defaults.isKeepAliveHttps(),
						session.getName(),
						session.getAuthToken());
				// Resets per-run state before the thread starts, so the worker never sees values
				// from an earlier run.
				receivedNotification = false;
				statusText = "";
				lastNotificationTime = null;
				lastError = null;

				notificationThread = new WorkerThread(new Task() {

					@Override
					public void execute() {

						waitForNotifications();
					}
				}, "Notification Monitoring Thread");

				notificationThread.start();
			}
		}
	}

	/**
	 * Stop monitoring, cancelling any pending wait for notifications rather than aborting the
	 * connection
	 */
	public void stop() {
		stopMonitoring(false);
	}

	/**
	 * Stop monitoring and kill the notification thread
	 * 
	 * @param now abort the connection immediately rather than cancelling the pending wait
	 */
	public void stopMonitoring(boolean now) {

		AppLog.log(LogLevel.Trace, "NotificationMonitor::StopMonitoring");

		synchronized (monitorLock) {

			if (notificationThread != null) {

				// Set before cancelling, so the exception or timeout this causes in the worker is
				// treated as deliberate.
				stopRequested = true;

				// 1. Cancel waiting for notifications
				if (notificationThread.isRunning()) {

					try {

						if (now)
							notificationService.abort();
						else {
							
							AppLog.log(LogLevel.Trace, "Cancel waiting for notifications...");
							notificationService.cancelWait();
						}

					} catch (Exception ex) {

						// If a gentle cancel fails, it falls back to abort; when now is true, an
						// exception from abort is swallowed.
						if (!now) {

							AppLog.log(LogLevel.Error,
									String.format("%s occurred cancelling wait for notifications", ex.getMessage()));

							notificationService.abort();
						}
					}
				}

				// 2. Kill the notification thread
				AppLog.log(LogLevel.Trace, "About to kill '" + notificationThread.getName() + "'");

				// Waits at most the given timeout for the worker to end before closing it.
				notificationThread.killWithTimeout(10000);
				notificationThread.close();

				// Clearing both fields is what lets a later startMonitoring start afresh.
				notificationThread = null;
				notificationService = null;

				stopRequested = false;

				AppLog.log(LogLevel.Trace, "Finished notification abort");
			}
		}

		AppLog.log(LogLevel.Trace, "NotificationMonitor::StopMonitoring");
	}

	public void addSubscriber(NotificationSubscriber handler, String notificationType) {

		Preconditions.checkNotNull(handler, "subscriber");
		Preconditions.checkNotNull(notificationType, "notificationType");

		if (subscribers.containsKey(notificationType))
			throw new IllegalArgumentException(
					String.format(
							"A subscriber for notifications of type '%s' has already been added",
							notificationType));

		subscribers.put(notificationType, handler);
	}

	public boolean hasSubscriber(String notificationType) {
		return subscribers.containsKey(notificationType);
	}

	private void waitForNotifications() {

		// begin is kept so that a timeout can be judged early or late below.
		int timeout = waitPolicy.getWaitTime();

		long begin = System.currentTimeMillis();

		AppLog.log(LogLevel.Trace, String.format("Waiting for notifications for %s seconds", timeout));

		waitStart = DateTime.now();

		try {

			// Fires before the request, so listeners see every attempt even if it then fails.
			if (launchedListeners.hasListeners())
				launchedListeners.fire(new FailureEvent(this));

			AppLog.log(LogLevel.Trace, "Request thread: launching on thread " + Thread.currentThread().getName());

			NotificationWaitResult result = notificationService.waitForNotification(timeout);

			if (result.getStatus().equals(NotificationPendingStatus.ItemPending)) {

				// Got a notification so pass message to delegate

				String notificationType = result.getNotification().getType();
				statusText =
						notificationType
								+ " "
								+ AppContext.getContext().getString(
										R.string.business_notification);

				lastNotificationTime = DateTime.now();

				AppLog.log(LogLevel.Trace, "Received notification of type " + notificationType);

				// A Test notification with no subscriber is acknowledged here, and any other
				// unsubscribed type is only logged.
				if (subscribers.containsKey(notificationType)) {
					subscribers.get(notificationType).notify(result.getNotification());
				} else {

					if (notificationType.equals("Test"))

						notificationService.acknowledgeNotification(result.getNotification().getNotificationId());
					else
						AppLog.log(LogLevel.Warning, String.format("No subscriber exists for notification of type '%s'", notificationType));
				}

				// Queues get every received type, whether or not a subscriber exists.
				dispatchToQueues(notificationType);

				receivedNotification = true;

			} else if (result.getStatus().equals(NotificationPendingStatus.NoItem)) {

				AppLog.log(LogLevel.Trace, "No pending notifications");

				statusText =
						AppContext.getContext().getString(
								R.string.business_no_notification_pending);
				// Only NoItem counts as success for the wait policy; a delivered notification
				// leaves it unchanged.
				waitPolicy.onSuccess();

				lastNotificationTime = DateTime.now();
				
				receivedNotification = true;
			}

			else if (result.getStatus().equals(NotificationPendingStatus.CancelledWait)) {

				AppLog.log(LogLevel.Trace, "Cancelled waiting for notifications");
				
				// A cancelled wait marks the thread as not running so it stops.
				notificationThread.setRunning(false);
				
				statusText =
						AppContext.getContext().getString(
								R.string.business_wait_cancelled);
			}
			
			// Runs for every status that returns without an exception.
			RemoteConnectionState.getInstance().clearErrors();
			
			message = AppContext.getContext().getString(R.string.business_response_received);

		} catch (SocketTimeoutException ste) {

			// When offline, the timeout is recorded as an error and the thread is stopped instead
			// of reporting a disruption.
			if (RemoteConnectionState.getInstance().getConnectionState().equals(ConnectionState.Offline)) {

				AppLog.log(LogLevel.Error, ste, "Timeout exception occurred waiting for notifications");

				lastError = ste;
				notificationThread.setRunning(false);

			} else {

				if (!stopRequested) {

					long elapsed = System.currentTimeMillis() - begin;

					// An early timeout is under half the wait: with timeout 120 the limit is 60000
					// ms, so failing after 30000 ms reports a disruption, while after 90000 ms it
					// only calls onFailure.
					if (elapsed < timeout * 1000.0 * 0.5) {

						AppLog.log(LogLevel.Trace, "Timed out early so setting state to disrupted");
						RemoteConnectionState.getInstance().reportDisruption();
					}

					AppLog.log(LogLevel.Trace, "Timed out waiting for notifications");

					waitPolicy.onFailure();
				}
			}

			message = AppContext.getContext().getString(R.string.business_timeout);

		} catch (Exception ex) {

			// During a requested stop no error is recorded, but the thread is still marked not
			// running.
			if (!stopRequested) {
				AppLog.log(LogLevel.Trace, "Got exception in notf mgr wait, so setting state to disrupted");
				RemoteConnectionState.getInstance().reportDisruption();

				AppLog.log(LogLevel.Error, ex,
						"Exception occurred waiting for notifications");

				lastError = ex;
				message = ex.getMessage();
			}

			notificationThread.setRunning(false);

		} finally {

			// Runs whatever the outcome, so finish listeners hear of every wait.
			lastWaitEnd = DateTime.now();

			if (finishedListeners.hasListeners())
				finishedListeners.fire(new CompletionEvent(this));
		}
	}

	/**
	 * Clear up once, stopping monitoring immediately when disposing
	 * 
	 * @param disposing whether to abort monitoring
	 */
	protected void release(boolean disposing) {

		// The closed flag makes this run at most once; with disposing false it only marks the
		// monitor closed.
		if (!closed) {

			if (disposing)
				stopMonitoring(true);

			closed = true;
		}
	}

	/**
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() {

		release(true);
	}

	private Set<String> queueNames;
	private Map<String, QueueListener> queueListeners;

	/**
	 * Holds the queueNames lock for the whole pass, including listener callbacks and file writes.
	 */
	private void dispatchToQueues(String notificationType) {

		synchronized (queueNames) {

			for (String queueName : queueNames) {

				QueueListener listener = queueListeners.get(queueName);

				if (listener != null) {

					listener.onNotification(notificationType);

				} else {

					try {

						AppLog.log(LogLevel.Information, "Adding notification " + notificationType + " to queue " + queueName);

						File file = new File(
								ResourceFileManager.getNotificationQueuesDirectory(),
								queueName + ".txt");
						// Reads the whole file and rewrites it with the type and a semicolon
						// added, so "A;" becomes "A;B;".
						String contents = FileUtils.readText(file);

						contents += notificationType + ";";

						FileUtils.writeText(file, contents);

					} catch (IOException iex) {

						// A failure is logged per queue and the loop goes on to the next queue.
						AppLog.log(LogLevel.Error, iex, "Error adding notification " + notificationType + " to queue " + queueName);
					}
				}
			}
		} // sync
	}
}
