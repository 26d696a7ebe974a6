package com.renvaro.business.requests;

import android.accounts.OperationCanceledException;

import com.renvaro.common.CompletionLatch;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

/**
 * Base class for a request to the web services. A subclass holds all of the information necessary for its execute() call to run.
 */
public abstract class CommsRequest implements Closeable
{
	/**
	 * One lock shared by every instance guards only the disposed flag. The other state fields are
	 * read and written without it.
	 */
	private static final Object lock = new Object();
	private boolean disposed;
	private String description;
	private CommsRequestType type;
	private boolean completed;
	private boolean cancelled;
	private int priority;
	private Throwable exception;
	private boolean exceptionRecoverable;
	private boolean blocking;
	private boolean retryable;
	private boolean timedOut;
	/**
	 * Starts unreleased. endWait, cancel and close release it so that waitOne can return.
	 */
	private CompletionLatch waitHandle = new CompletionLatch(false);
	private boolean waiting;
	private DateTime timestamp;
	/**
	 * In milliseconds. -1, the default, or any lower value makes waitOne wait without limit. 0 or
	 * more is a bounded wait.
	 */
	private int timeoutMillis;

	/**
	 * Instantiates a new comms request.
	 *
	 * @param description the description
	 * @param type the type
	 * @param priority the priority
	 */
	protected CommsRequest(String description, CommsRequestType type, int priority)
	{
		this.description = description;
		this.type = type;
		this.priority = priority;
		this.timeoutMillis = -1;

		// Creation time. run does not update it.
		this.timestamp = DateTime.now();
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Gets the priority.
	 *
	 * @return the priority.
	 */
	public int getPriority()
	{
		return this.priority;
	}

	/**
	 * Sets the priority.
	 * 
	 * @param newPriority the new priority
	 */
	public void setPriority(int newPriority)
	{
		this.priority = newPriority;
	}

	/**
	 * Gets the exception.
	 *
	 * @return the exception
	 */
	public Throwable getException()
	{
		return this.exception;
	}

	/**
	 * Checks if the Exception is recoverable.
	 *
	 * @return <code>true</code>, if the Exception is recoverable
	 */
	public boolean isExceptionRecoverable()
	{
		return this.exceptionRecoverable;
	}

	/**
	 * Checks if the comms request has completed.
	 *
	 * @return true, if completed
	 */
	public boolean isCompleted()
	{
		return this.completed;
	}

	/**
	 * Marks this comms request as having been completed.
	 * 
	 * @param completed if set to <code>true</code> [completed].
	 */
	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	/**
	 * Checks if the comms request was cancelled.
	 *
	 * @return true, if cancelled
	 */
	public boolean isCancelled()
	{
		return this.cancelled;
	}

	/**
	 * Checks if the wait on this request timed out.
	 * 
	 * @return <code>true</code> if the timeout elapsed, <code>false</code> otherwise.
	 */
	public boolean isTimedOut()
	{
		return this.timedOut;
	}

	/**
	 * Checks if the comms request has succeeded.
	 *
	 * @return true, if succeeded
	 */
	public boolean isSucceeded()
	{
		// Needs all three conditions, so a request that was cancelled never counts as succeeded.
		return this.completed && !this.cancelled && this.exception == null;
	}

	/**
	 * Checks if the comms request is a blocking request.
	 * 
	 * @return true, if is blocking
	 */
	public boolean isBlocking()
	{
		return this.blocking;
	}

	/**
	 * Sets if the comms request is a blocking request.
	 *
	 * @param isBlocking the new blocking
	 */
	protected void setBlocking(boolean isBlocking)
	{
		this.blocking = isBlocking;
	}

	/**
	 * Checks if the failed request is worth sending again later: it is retryable and failed with a
	 * recoverable exception.
	 *
	 * @return true, if retrying
	 */
	public boolean isRetrying()
	{
		// All five conditions are needed. A success, a cancellation or a non-recoverable failure
		// means it will not be resent.
		return this.retryable && this.completed && !this.cancelled && this.exception != null && this.exceptionRecoverable;
	}

	/**
	 * Sets if the request may be sent again after a recoverable failure.
	 *
	 * @param retryable the new retryable
	 */
	protected void setRetryable(boolean retryable)
	{
		this.retryable = retryable;
	}

	/**
	 * Runs this operation.
	 */
	public void run() throws OperationCanceledException, AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException,
			IOException, SecurityTokenExpiredException, ServiceFaultException, ServiceCallFailedException, TimeoutException
	{
		// Clearing both fields lets the same request run again. Because exception is cleared
		// before execute, an old failure cannot stop complete() being called.
		this.completed = false;
		this.exception = null;

		this.execute();

		// only set if the derived method has not yet errored.
		if (this.exception == null)
		{
			this.complete();
		}
	}

	/**
	 * The subclass will actually do the work of the task.
	 */
	protected abstract void execute() throws OperationCanceledException, AuthenticationException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, IOException, ServiceFaultException;

	/**
	 * Blocks until the wait is ended or timed out.
	 * 
	 * @return <code>true</code> if the request completed, <code>false</code> if it timed out.
	 */
	protected boolean waitOne() throws InterruptedException
	{
		AppLog.log(LogLevel.Trace, "CommsRequest::waitOne() called on " + this.getClass().getSimpleName());

		// Stays true when the wait is skipped because the request is closed or already waiting. A
		// skipped wait therefore looks the same as one that completed.
		boolean result = true;
		// A second call while another is waiting, and any call after close, returns at once
		// without blocking.
		if (!this.waiting && !this.isDisposed())
		{
			this.waiting = true;
			AppLog.log(LogLevel.Trace, "CommsRequest::waitOne() stage 2 on " + this.getClass().getSimpleName());

			if (this.timeoutMillis <= -1)
			{
				this.waitHandle.await();
			}
			else
			{
				result = this.waitHandle.awaitTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS);
			}
			AppLog.log(LogLevel.Trace, "CommsRequest: " + this.getDescription() + " exited wait");

			if (!result)
			{
				// Only ever set to true, so it stays set after later waits and runs.
				this.timedOut = true;
				AppLog.log(LogLevel.Trace, "CommsRequest: " + this.getDescription() + " timed out");
			}

			this.waiting = false;
		}
		else if (isDisposed())
		{
			AppLog.log(LogLevel.Trace, "CommsRequest: " + this.getDescription()
					+ " asked for wait but is closed, so returning");
		}
		else if (this.waiting)
		{
			AppLog.log(LogLevel.Trace, "CommsRequest: " + this.getDescription()
					+ " asked for wait but is already waiting, so returning");
		}
		return result;
	}

	/**
	 * Call to end the 'waitOne' operation on this comms request.
	 */
	public void endWait()
	{

		// The flag is cleared here as well as in waitOne, so a waiter that is woken finds it
		// already false.
		if (this.waiting)
		{
			this.waiting = false;
		}
		else
		{
			AppLog.log(LogLevel.Warning, "Called endWait() on a request that's not waiting - flag will be set anyway");
		}
		// The handle is released even when no wait is in progress.
		this.waitHandle.release();
	}

	/**
	 * Cancels this request, marking it to be ignored.
	 */
	public void cancel()
	{
		// A completed request is left as it is. Otherwise it is flagged cancelled and any waiter
		// is woken.
		if (!this.completed)
		{
			this.cancelled = true;
			endWait();
		}
	}

	/**
	 * Marks an operation as having failed.
	 * 
	 * @param exception
	 *        the exception
	 * @param recoverable
	 *        the recoverable
	 */
	protected void fail(Throwable exception, boolean recoverable)
	{
		// Subclasses call this inside execute. Because it sets exception, run skips complete() and
		// the failure stands.
		this.exception = exception;
		this.exceptionRecoverable = recoverable;
		this.completed = true;
	}

	/**
	 * Marks a network operation as having successfully completed.
	 */
	protected void complete()
	{
		this.exception = null;
		this.completed = true;
	}

	/**
	 * Closes the communications request and disposes its wait handle, which prevents subsequent calls of waitOne().
	 */
	@Override
	public void close()
	{
		// Holding the shared lock makes close idempotent. Only the first call releases the handle
		// and sets disposed.
		synchronized (CommsRequest.lock)
		{
			if (!this.disposed)
			{
				AppLog.log(LogLevel.Trace, "CommsRequest: Disposing " + this.getDescription());

				if (this.waitHandle != null)
				{
					this.waitHandle.release();
				}
				this.disposed = true;
			}
		}
	}

	/**
	 * Checks if comms request has been disposed. If it has been, calling waitOne does nothing.
	 * 
	 * @return true, if disposed
	 */
	public boolean isDisposed()
	{
		synchronized (CommsRequest.lock)
		{
			return this.disposed;
		}
	}
}
