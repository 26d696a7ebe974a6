/*
 * Parks the state machine while the remote connection is down, then hands control back to the
 * state that failed so that state can retry. It listens to RemoteConnectionState only while
 * waiting, and a latch links the listener callback to the blocked process call. Failing states
 * keep one instance and call setError on later failures. Close releases any wait and makes process
 * stop the machine.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.CompletionLatch;
import com.renvaro.business.ConnectionState;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;

final class CommsErrorState extends TaskQueueState implements RemoteConnectionState.ConnectionStateListener, Closeable {

    private boolean closed = false;
    private CompletionLatch waitHandle = new CompletionLatch(false);
    private Throwable error;
    private TaskQueueState nextState;

    CommsErrorState(Throwable error, TaskQueueState nextState) {
        this.error = error;
        this.nextState = nextState;
    }



    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public void onConnectionStateChanged2(RemoteConnectionState.ConnectionStateChange stateChange) {
        // Any change to a state other than Offline releases the wait. The null check covers a
        // latch already cleared by close.
        if (this.waitHandle != null && stateChange.getNewState() != ConnectionState.Offline) {
            this.waitHandle.release();
        }
    }

    @Override
    public void onDescriptionChanged(RemoteConnectionState.DescriptionChange change) {
    }

    @Override
    public boolean process(TaskQueueStateMachine machine) {
        // While not online, wait for the connection to return and then retry the failed state
        if (RemoteConnectionState.getInstance().getConnectionState().ordinal() < ConnectionState.Online.ordinal()) {
            RemoteConnectionState.getInstance().addListener(this);
            try {
                this.waitHandle.await();
            } catch (InterruptedException e) {
                AppLog.log(LogLevel.Trace,
                        String.format("TaskQueueCommsErrorState: Interrupted"));
            }
            RemoteConnectionState.getInstance().removeListener(this);
            // Closed while waiting: returning false stops the machine's loop without a terminal
            // state.
            if (this.closed) {
                return false;
            }
            // A new latch lets the next wait on this reused instance block again.
            this.waitHandle = new CompletionLatch(false);
            machine.setState(nextState);
        } else {
            // Already online means the failure was not about connectivity, so the stored error
            // ends the run as fatal.
            machine.setState(new FatalErrorState(error, this));
        }
        return super.process(machine);
    }

    @Override
    public void close() {
        if (!this.closed) {
            this.closed = true;
            if (this.waitHandle != null) {
                this.waitHandle.release();
                this.waitHandle = null;
            }
        }
    }
}
