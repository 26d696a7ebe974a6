/*
 * Runs a Task on a dedicated thread, calling execute again after each return for as long as the
 * running flag stays set. When the loop ends, including by an exception, it releases a completion
 * latch. The flag and latch are guarded by stateLock and shared between the caller's thread and
 * the worker. Callers start the worker, then stop it with kill, killWithTimeout or close, which
 * clear the flag and wait for the current execute call to return; the task itself is never
 * interrupted.
 */
package com.renvaro.logging;

import com.renvaro.common.CompletionLatch;
import com.renvaro.common.Task;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

public class WorkerThread implements Closeable
{
    private Task task;
    private Object stateLock = new Object();
    private boolean running = false;
    private CompletionLatch completionSignal;

    public CompletionLatch getCompletionSignal()
    {
        return completionSignal;
    }

    public boolean isRunning()
    {
        synchronized (stateLock)
        {
            return running;
        }
    }



    public void setRunning(boolean running)
    {
        synchronized (stateLock)
        {
            this.running = running;
        }
    }

    private Thread thread;

    public WorkerThread(Task task, String name)
    {
        this(task);
        thread.setName(name);
    }

    public WorkerThread(Task task)
    {
        this.task = task;
        this.thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A do-while loop, so the task runs once even if the flag was cleared before
                    // the first pass. A stop request takes effect only between executions.
                    do
                    {
                        WorkerThread.this.task.execute();
                    } while (isRunning());
                } finally
                {
                    // Reads the latch under stateLock because close may set it to null at the same
                    // time. Releasing it lets isAlive report false once running is clear.
                    synchronized (stateLock)
                    {
                        if (WorkerThread.this.completionSignal != null)
                        {
                            WorkerThread.this.completionSignal.release();
                        }
                    }
                }
            }
        });
    }

    public WorkerThread(Task task, boolean autoStart)
    {
        this(task);
        if (autoStart)
        {
            this.start();
        }
    }

    public WorkerThread(Task task, boolean autoStart, String name)
    {
        this(task, autoStart);
        thread.setName(name);
    }

    /**
     * Valid once per instance, because Thread.start throws IllegalThreadStateException on a second
     * call. A fresh latch is set before the thread starts, so the worker's finally block finds one
     * unless close has run.
     */
    public void start()
    {
        synchronized (stateLock)
        {
            assert thread != null;
            assert !isAlive();
            completionSignal = new CompletionLatch(false);
            running = true;
            thread.start();
        }
    }

    @Override
    public void close()
    {
        // After kill has cleared running, dropping the latch makes isAlive depend on running
        // alone.
        kill();
        synchronized (stateLock)
        {
            if (completionSignal != null)
            {
                completionSignal = null;
            }
        }
    }

    public void kill()
    {
        // Integer.MAX_VALUE milliseconds is, in practice, an unbounded wait for the current
        // execute call to finish.
        killWithTimeout(Integer.MAX_VALUE);
    }

    public void killWithTimeout(int millis)
    {
        AppLog.log(LogLevel.Trace, String.format("WorkerThread: Kill called on '%1$s' waiting for %2$dms", this.thread.getName(), millis));

        assert thread != null;
        if (isAlive())
        {
            AppLog.log(LogLevel.Trace, "WorkerThread: thread alive on kill");
            setRunning(false);
            if (!isCurrentThread())
            {
                // Check we aren't deadlocking by killing the thread from within the thread itself
                AppLog.log(LogLevel.Trace, "WorkerThread: Calling Thread.Join");
                try
                {
                    // join returns when the thread ends or after millis elapse. An interrupt is
                    // swallowed, so the caller may return while the worker is still running.
                    thread.join(millis);
                } catch (InterruptedException ignore)
                {
                }
            }
        }
    }

    public boolean isCurrentThread()
    {
        // Compares the identity hash codes of the calling Thread and the worker Thread.
        return Thread.currentThread().hashCode() == thread.hashCode();
    }

    public void awaitThread() throws InterruptedException
    {
        assert thread != null;
        if (isAlive())
        {
            assert !isCurrentThread();
            thread.join();
        }
    }

    public String getName()
    {
        return thread.getName();
    }

    public boolean isAlive()
    {
        assert thread != null;

        synchronized (stateLock)
        {
            if (running)
            {
                return true;
            }
            try
            {
                // With running false, the worker counts as alive only while the latch has not been
                // released, checked without waiting. A null latch, before start or after close,
                // reads as not alive.
                return completionSignal != null && !completionSignal.awaitTimeout(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore)
            {
                return false;
            }
        }
    }
}
