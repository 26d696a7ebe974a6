/*
 * Serialises outgoing CommsRequest objects so that only one runs at a time, holding the others in
 * a priority-ordered queue until the connection state allows sending. A caller of send2 either
 * runs its request at once on its own thread or enqueues it and blocks; processNextRequest later
 * makes a queued request current and wakes its thread, which then runs it through
 * actionCurrentRequest2. The lock guards currentRequest and pendingQueue. Failure outcomes feed a
 * consecutive-failure counter that reports disruptions, and batch locks keep the connection marked
 * as having ongoing activity.
 */
package com.renvaro.business.requests;

import com.renvaro.common.CollectionChangedEvent;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.ObservableList;
import com.renvaro.business.ConnectionState;
import com.renvaro.business.NotificationManager2;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RemoteConnectionState.ConnectionStateChange;
import com.renvaro.business.RemoteConnectionState.ConnectionStateListener;
import com.renvaro.business.RemoteConnectionState.DescriptionChange;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ValidationState;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.auth.LoginManager;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public enum CommsScheduler implements CollectionChangedListener,ConnectionStateListener
{
	/**
	 * Sole instance; the enum makes the scheduler a process-wide singleton.
	 */
	Instance;
	
	/**
	 * Publishes state-change events, with the scheduler as source, to whoever listens for
	 * scheduler activity.
	 */
	private CommsEventDispatcher notifier = new CommsEventDispatcher();
	
	private CommsScheduler()
	{
		// Instance field initialisers run before this body, so pendingQueue already exists here
		// even though it is declared further down.
		pendingQueue.registerCollectionChangedListener(this);
		RemoteConnectionState.getInstance().addListener(this);
	}
	private int connectionThreshold()
	{
		// The connection state's ordinal must be at least this value for a request to be issued.
		int threshold = ConnectionState.Disrupted.ordinal();
		CredentialsManager cm = CredentialsManager.getInstance();
		// With no security token yet but valid credentials, a Connecting connection uses
		// Connecting's ordinal as the threshold, so its state passes the check instead of being
		// held back by the Disrupted threshold.
		if (cm.getSecurityToken()==null && cm.getCredentialState()==ValidationState.Valid)
		{
			if (RemoteConnectionState.getInstance().getConnectionState() == ConnectionState.Connecting)
				threshold = ConnectionState.Connecting.ordinal();
		}
		return threshold;
	}
	/**
	 * Transitions into or out of Active are ignored; any other change that reaches the threshold
	 * wakes the next queued request.
	 */
	@Override
	public void onConnectionStateChanged2(ConnectionStateChange change) 
	{
		// Issued request when connection returns
		if (change.getOldState()!=ConnectionState.Active
		&&  change.getNewState()!=ConnectionState.Active
		&&  change.getNewState().ordinal()>=connectionThreshold())
		    processNextRequest();
	}
	
	@Override
	public void onDescriptionChanged(DescriptionChange change) {}

	/**
	 * The request now being run, or null; set and cleared under the lock so at most one request
	 * runs at a time.
	 */
	private CommsRequest currentRequest;
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Counts outcomes flagged by countFailure in actionCurrentRequest2 since the last success;
	 * reset on success or when a disruption is reported.
	 */
	private int consecutiveFailures = 0;
	
	/**
	 * Callers holding batch activity; while non-empty, finishing a single request does not clear
	 * the ongoing-activity flag.
	 */
	private Set<Object> batchLocks = new HashSet<Object>();
	
	/**
	 * The post-increment test allows sends while attempts is 0..maxRetries, so with maxRetries 2 a
	 * failing recoverable request is sent up to four times. Raising priority after each try lets a
	 * retry be enqueued ahead of requests with its old priority.
	 */
	public void sendWithRetries(CommsRequest request,int maxRetries)
	{
		int attempts = 0;
		do
		{
			send2(request);
			request.setPriority(request.getPriority() + 1);
		}
		while (!request.isSucceeded()&&!request.isCancelled()&&request.isExceptionRecoverable()&&attempts++ <= maxRetries);
	}
	public void send2(CommsRequest request)
	{
		if (request==null)
		{
			throw new IllegalArgumentException("Cannot send null request!");
		}
		AppLog.log("CommsScheduler", LogLevel.Information, "send() invoked on: " + request.getDescription() + " and hashcode: " + request.hashCode());
		// The lock is released on both branches before the request runs or the thread waits, so
		// other senders can enqueue meanwhile.
		lock.lock();
		request.setCompleted(false);
		// Fast path: nothing running, nothing queued and a good enough connection, so the request
		// runs at once on this thread without queuing.
		if (currentRequest == null && pendingQueue.size() == 0 && RemoteConnectionState.getInstance().getConnectionState().ordinal()>=connectionThreshold())
		{
			AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Sending request with empty queue: " + request.getDescription());
			currentRequest=request;
			lock.unlock();
			fireStateChanged();
			actionCurrentRequest2();
		}
		else
		{
			AppLog.log("CommsScheduler",LogLevel.Information,"Non-immediate send for: " + request.getDescription() + " and hashcode: " + request.hashCode());
			AppLog.log("CommsScheduler", LogLevel.Trace, String.format("RemoteConnectionState: %1$s", RemoteConnectionState.getInstance().getConnectionState()));
			// If the connection is currently offline then any blocking (i.e. non-background activity) needs to cause the notification manager to
			// wait till connectivity has been restored (this is a welcome user experience feature)
			if (request.isBlocking() && RemoteConnectionState.getInstance().getConnectionState() == ConnectionState.Offline && NotificationManager2.isEnabled())
				NotificationManager2.getInstance().retry();
			// Priority-ordered insert; the change event fired by the queue notifies listeners.
			enqueue(request);
			lock.unlock();
			try
			{
				AppLog.log("CommsScheduler", LogLevel.Trace, String.format("CommsScheduler::send() about to call waitOne() for request name: %1$s, hashcode %2$s", request.getDescription(), request.hashCode()));
				// Blocks until processNextRequest calls endWait on this request, or until the
				// request is cancelled or times out.
				request.waitOne();
				AppLog.log("CommsScheduler", LogLevel.Trace, String.format("CommsScheduler::send() returned from wait for request name: %1$s, hashcode %2$s", request.getDescription(), request.hashCode()));
			}
			catch (InterruptedException e)
			{
				AppLog.log("CommsScheduler",LogLevel.Warning,e,"CommsScheduler: Thread interrupted while waiting for request: " + request.getDescription());
			}
			// A request given up while waiting must be removed so it is neither run nor left
			// blocking the scheduler as current.
			if (request.isCancelled()||request.isTimedOut())
			{
				removePending(request);
			}
			else if (request==currentRequest)
			{
				AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Scheduled request: " + request.getDescription() + " and hashcode " + request.hashCode());
				// processNextRequest has made this request current; it is run here on the original
				// sender's thread.
				actionCurrentRequest2();
			}
			else if (currentRequest != null)
			{
				AppLog.log("CommsScheduler",LogLevel.Error,"Scheduled request was not the current request name: " + request.getDescription() + " and hashcode: " + request.hashCode());
			}
			else
			{
				AppLog.log("CommsScheduler",LogLevel.Warning,"Current request was null, whilst processed request is " + request.getDescription() + " and hashcode: " + request.hashCode());
			}
		}

		// Diagnostic only: flags a request that finished with no success, exception, cancellation
		// or completion.
		if (!request.isCancelled() && !request.isSucceeded() && request.getException() == null && !request.isCompleted())
		{
			AppLog.log("CommsScheduler",LogLevel.Error,"Request reached end of send method with no good outcome: " + request.getDescription() + " and hashcode: " + request.hashCode());
		}
	}
	private void removePending(CommsRequest request)
	{
		if (request.isTimedOut()) AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Removing timed out request: " + request.getDescription());
		else if (request.isCancelled()) AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Removing cancelled request: " + request.getDescription());
		lock.lock();
		// A request may already have left the queue because processNextRequest dequeued it just as
		// its waiter gave up.
		if (pendingQueue.contains(request))
		{
			AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Removing request from list: " + request.getDescription());
			pendingQueue.remove(request);
		}
		else
		{
			AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler: Unsent request was not in the pending list: " + request.getDescription());
			// There is a race condition where a request is serviced by the processNextRequest and set to the current request,
			// BUT the calling thread stops waiting and moves on with an interrupt.
			// This ends in a locked scheduler where the waiting is not happening.
			if (request == currentRequest)
			{
				AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler: Ignoring current request since it's been cancelled or timed out: " + request.getDescription());
				// Nobody will run this request now, so it is dropped and the next one scheduled;
				// the reentrant lock lets processNextRequest lock again while held here.
				currentRequest = null;
				processNextRequest();
			}
		}
		lock.unlock();
	}
	// Call with receiverLock aquired
	private ObservableList<CommsRequest> pendingQueue = new ObservableList<CommsRequest>();
	/**
	 * Walks past every entry whose priority is greater than or equal to the new one, so higher
	 * priorities come first and equal priorities stay in arrival order. Example: queue priorities
	 * [5,3,3], new 4 goes to index 1 and new 3 to index 3.
	 */
	private void enqueue(CommsRequest pending)
	{
		AppLog.log("CommsScheduler", LogLevel.Trace, String.format("CommsScheduler: Adding request to pending queue (%1$d request(s)) : %2$s", pendingQueue.size(), pending.getDescription()));
		int i = 0;
		while (i < pendingQueue.size() && pending.getPriority() <= pendingQueue.get(i).getPriority())
			i++;
		pendingQueue.add(i,pending);
	}
	// Call with receiver lock aquired
	private CommsRequest dequeueNext()
	{
		CommsRequest next = null;
		// An empty queue still fires a state change so listeners see the idle state.
		if (pendingQueue.size() == 0)
		{
			fireStateChanged();
		}
		// Each inspected head is removed; cancelled or disposed ones are discarded and the loop
		// continues, so null is returned when nothing serviceable remains.
		while (pendingQueue.size() > 0 && next == null)
		{
			next = pendingQueue.get(0);
			if (next.isCancelled() || next.isDisposed())
			{
				AppLog.log("CommsScheduler", LogLevel.Trace, String.format("Killing cancelled or dead request from pending queue (%1$d request(s) left) : was name %2$s, hashcode %3$s", pendingQueue.size() - 1, next.getDescription(), next.hashCode()));
				next=null;
			}
			else
			{
				AppLog.log("CommsScheduler", LogLevel.Trace, String.format("Found serviceable request from pending queue (%1$d request(s) left) : was name %2$s, hashcode %3$s", pendingQueue.size() - 1,next.getDescription(),next.hashCode()));
			}
			pendingQueue.remove(0);
		}
		return next;
	}
	private void processNextRequest()
	{
		lock.lock();
		// A running request is never replaced; its own completion calls back here.
		if (currentRequest != null)
		{
			AppLog.log("CommsScheduler",LogLevel.Warning,"Can't process next request because one is ongoing");
			lock.unlock();
			return;
		}
		try
		{
			CommsRequest next = dequeueNext();
			if (next != null)
			{
				AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler: Got next request: " + next.getDescription() + ", hashcode " + next.hashCode());
				currentRequest = next;
				fireStateChanged();
				AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler: Calling endWait on: " + next.getDescription());
				// Wakes the thread blocked in send2, which runs the request itself; this method
				// does not run it.
				next.endWait();
			}
			else
			{
				AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler::processNextRequest - next item was null");
			}
		}
		finally
		{
			lock.unlock();
		}		
	}
	
	private void actionCurrentRequest2()
	{
		// needAnotherGo decides whether the next queued request is started after this one; when
		// false, queued requests wait for a later processNextRequest, for example from a
		// connection state change.
		boolean needAnotherGo = true;
		// Set for failures that count towards reporting a disruption
		boolean countFailure = false;
		try
		{
            if (currentRequest.isCancelled())
            {
                AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Ignoring cancelled request: " + currentRequest.getDescription());
            }
            else
            {
                AppLog.log("CommsScheduler", LogLevel.Trace, "CommsScheduler: Actioning request: " + currentRequest.getDescription());
                // Autmatically wraps the request processing in an Active state
                RemoteConnectionState.getInstance().setActivityOngoing(true);
                // Runs on the calling thread without the lock held.
                currentRequest.run();
                // We know connection is working - reset the failure counter.
                resetFailures();
            }
		}
		catch (SecurityTokenExpiredException e)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,e,"Security token problem for " + currentRequest.getDescription());
			// Token expiry stops the queue and hands recovery to the credentials manager.
			currentRequest.fail(e, true);
			CredentialsManager.getInstance().onTokenExpired(true);
			needAnotherGo = false;
		}
		catch (ServiceFaultException e)
		{
			// Login-related fault codes stop the queue; isTransientFailureCode decides whether the
			// token expiry is treated as a disruption.
			if (LoginManager.isAuthFailureCode(e.getFault().getCode()))
			{
				AppLog.log("CommsScheduler",LogLevel.Error,e,"Going offline due to auth problem with " + currentRequest.getDescription());
				currentRequest.fail(e, true);
				boolean disrupted = LoginManager.isTransientFailureCode(e.getFault().getCode());
				CredentialsManager.getInstance().onTokenExpired(disrupted);
				needAnotherGo = false;
			}
			else
			{
				AppLog.log("CommsScheduler",LogLevel.Error,e);
				// Other service faults let the queue continue and count toward a disruption.
				currentRequest.fail(e, isAuthError(e.getFault().getCode()));
				needAnotherGo = true;
				countFailure = true;
			}
		}
		catch (RequestedServiceNotAvailableException e)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,e);
			currentRequest.fail(e, true);
			needAnotherGo = true;
		}
		catch (ServiceUnavailableException e)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,e);
			currentRequest.fail(e, true);
			needAnotherGo = false;
			countFailure = true;
		}
		catch (ServiceCallFailedException e)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,e);
			currentRequest.fail(e, true);
			needAnotherGo = false;
			countFailure = true;
		}
		catch (TimeoutException e)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,e);
			currentRequest.fail(e, true);
			needAnotherGo = true;
			countFailure = true;
		}
		catch(SocketTimeoutException ste)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,ste,"SocketTimeoutException handled by the CommsScheduler");
			currentRequest.fail(ste, true);
			needAnotherGo=true;
			countFailure = true;
		}
		catch (IOException e)
		{
			AppLog.log("CommsScheduler",LogLevel.Error,e,"IOException handled by the CommsScheduler");
			AppLog.log("CommsScheduler",LogLevel.Error,e);
			currentRequest.fail(e, true);
			needAnotherGo = true;
			countFailure = true;
		}
		catch (Throwable t)
		{
			AppLog.logError("CommsScheduler", t, "CommsScheduler: Unexpected exception actioning request");
			// Unknown errors are passed to fail with false and do not count toward a disruption.
			currentRequest.fail(t, false);
			needAnotherGo = true;
		}
		finally
		{
			AppLog.log("CommsScheduler",LogLevel.Trace,"actionCurrentRequest complete, waiting for lock");
			lock.lock();
			if (currentRequest != null)
			{
				AppLog.log("CommsScheduler",LogLevel.Trace,"actionCurrentRequest() complete for " + currentRequest.getDescription() + "; able to continue? " + needAnotherGo);
			}
			else
			{
				AppLog.log("CommsScheduler",LogLevel.Error,"Something has set our request to null - thread overlap?");
			}
			// Cleared under the lock so processNextRequest, called below, can make another request
			// current.
			currentRequest = null;
			lock.unlock();
			fireStateChanged();
			// If no batch tasks running, set ActiveState as reset
			if (!hasBatchActivity()) 
			{
	            AppLog.log("CommsScheduler",LogLevel.Trace,"Setting ConnectionStatus back from Active after end of activity");
				RemoteConnectionState.getInstance().setActivityOngoing(false);
			}
		    // This activity could have been in response to a client request regardless of any batch activity checks
	        else
			{
	            AppLog.log("CommsScheduler",LogLevel.Trace,"Not setting ConnectionStatus back from Active because batch activity ongoing");
			}
		}
		// Counted only after currentRequest is cleared, so a disruption report sees no running
		// request.
		if (countFailure)
		{
			incrementFailures();
		}
		if (needAnotherGo)
		{
			AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler::actionCurrentRequest asking for next request");
			processNextRequest();
		}
		else
		{
			AppLog.log("CommsScheduler",LogLevel.Trace,"CommsScheduler::actionCurrentRequest cannot continue");
		}
	}
	private void incrementFailures()
	{
		consecutiveFailures++;
		// Every third consecutive counted failure reports one disruption and restarts the count: 3
		// failures give one report, 6 give two.
		if (consecutiveFailures>=3)
		{
			consecutiveFailures=0;
			RemoteConnectionState.getInstance().reportDisruption();
		}
	}
	private void resetFailures()
	{
		// Errors are cleared only when a success follows at least one counted failure, avoiding a
		// call on every success.
		if (consecutiveFailures!= 0)
		{
			// We know connection is working - reset the failure counter.
			consecutiveFailures=0;
			RemoteConnectionState.getInstance().clearErrors();
		}
	}
	public static boolean isAuthError(int i)
	{
		// True only for these two fault codes; its result is passed as the second argument of fail
		// for service faults not handled as login failures.
		return i==50006 || i== 54020;
	}
	
	protected void fireStateChanged()
	{
		notifier.fire(new EventObject(this));
	}

	@Override
	public void onCollectionChanged(CollectionChangedEvent ca) 
	{
		// Every queue insertion or removal is published as a scheduler state change.
		fireStateChanged();
	}
	
	/**
	 * This method supports the batch activity from the NotificationManager and currentRequest(ie data requests)
	 * @param caller (the batch controller or request)
	 * @param locking (true if locking, false if unlocking)
	 */
	public void setBatchActivity(Object caller, boolean locking)
	{
		
		// Locking adds the caller and unlocking removes it; locking twice or unlocking without a
		// lock only logs an error and changes nothing. Membership uses the caller's equals and
		// hashCode.
		if (batchLocks.contains(caller) && !locking)
			batchLocks.remove(caller);
		else if (!batchLocks.contains(caller) && locking)
			batchLocks.add(caller);
		else
			AppLog.log(LogLevel.Error, "Attempting to add/remove batch activity lock not held");
		// If this has cleared the lock manager's outstanding lock activities and no inidividual requests
		// (deliberately explicit state checking) then set ConnectionStatus to reset it from Active state.
		if (!hasBatchActivity())
		{
			// A running request keeps the activity flag; actionCurrentRequest2 clears it when that
			// request ends.
			if (currentRequest == null)
			{
				AppLog.log(LogLevel.Information, "Setting state back from Active bc no more batch activity");
				RemoteConnectionState.getInstance().setActivityOngoing(false);
			}
			else
			{
				AppLog.log(LogLevel.Information, "Not setting state back from Active bc current request remains");
			}
		}
	}
	
	private boolean hasBatchActivity()
	{
		return batchLocks.size() > 0;
	}
}
