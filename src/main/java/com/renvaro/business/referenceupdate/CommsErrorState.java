/*
 * Parks a reference update while the remote connection is below Online, then hands control to the
 * state it should resume. process reads the connection state; if it is below Online it registers
 * as a connection listener and blocks on a latch that a non-Offline connection change or close()
 * releases, then unregisters. Once past the wait, and unless closed, it sets the context's state
 * to nextState. UpdateContext reuses one instance, changing nextState on each comms error, and
 * closes it through its list of closeables.
 */
package com.renvaro.business.referenceupdate;

import java.io.Closeable;

import com.renvaro.common.BackoffSchedule;
import com.renvaro.common.CompletionLatch;
import com.renvaro.common.ResourceScope;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.ConnectionState;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RemoteConnectionState.ConnectionStateChange;
import com.renvaro.business.RemoteConnectionState.ConnectionStateListener;
import com.renvaro.business.RemoteConnectionState.DescriptionChange;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

/**
 * When a Reference Update fails due to communications issues, the process enters this state
 * and waits for either
 * <ol>
 * <li>The process to be closed
 * <li>The RemoteConnectionState to indicate that connectivity is restored, at which point the
 * reference update process continues with the next state.
 * </ol>
 */
public class CommsErrorState extends UpdateState implements ConnectionStateListener, Closeable {
    private UpdateState nextState;

    private boolean closed = false;

    /**
     * Set to null by close(), which is why every use below checks it first.
     */
    private CompletionLatch commsWait = new CompletionLatch(false);

    private ResourceScope connectionTimer = new ResourceScope(new BackoffSchedule());

    public CommsErrorState(UpdateState nextState) {
        this.nextState = nextState;
    }

    public UpdateState getNextState() {
        return nextState;
    }

    public void setNextState(UpdateState nextState) {
        this.nextState = nextState;
    }

    @Override
    public String getDescription() {
        return AppContext.getContext().getString(R.string.business_comms_error);
    }

    @Override
    public boolean process(UpdateContext context) {
        boolean result = false;

        ConnectionState state = RemoteConnectionState.getInstance().getConnectionState();
        // Relies on the declaration order of ConnectionState: any value declared before Online
        // counts as not connected.
        if (state.ordinal() < ConnectionState.Online.ordinal()) {
            // offline - wait for online notification
            RemoteConnectionState.getInstance().addListener(this);
            try {
                if (commsWait != null) {
                    commsWait.await();
                    // Reset so that the next offline wait in this reused instance blocks again
                    // instead of passing straight through.
                    commsWait.reset();
                }
            } catch (InterruptedException ex) {
                AppLog.log("ReferenceUpdate.CommsErrorState", LogLevel.Trace, String.format("ReferenceUpdateCommsErrorState: Interrupted"));
            }

            RemoteConnectionState.getInstance().removeListener(this);

            // Returning false here ends the runUpdate loop in UpdateContext once the state has
            // been closed.
            if (closed) {
                return result;
            }
        } else {
            // reset the backoff schedule on a successful online
            connectionTimer.reset();
        }

        // online
        context.setState(getNextState());
        result = super.process(context);
        return result;
    }

    @Override
    public void onConnectionStateChanged2(ConnectionStateChange e) {
        if (commsWait != null) {
            // Any state other than Offline releases the wait, including states declared before
            // Online, and process moves on to the next state without checking the connection
            // again.
            if (e.getNewState() != ConnectionState.Offline) {
                commsWait.release();
            }
        }
    }

    @Override
    public void onDescriptionChanged(DescriptionChange e) {
    }

    @Override
    public void close() {
        // Runs its body once; releasing the latch before dropping it wakes a process call blocked
        // in await, so that call sees closed and returns false.
        if (!closed) {
            closed = true;

            if (commsWait != null) {
                commsWait.release();
                commsWait = null;
            }
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer.close();
                connectionTimer = null;
            }
        }
    }
}
