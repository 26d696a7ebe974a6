/*
 * Runs one AuthAction after waiting for the network to become available, pacing that wait with a
 * backoff RetryTimer that execute creates on each call and always closes. executeWhenReady calls
 * waitCycle repeatedly until RemoteConnectionState reports the network up, then runs the action
 * once. It copies the action's error into this runner, where getError reads it.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.common.BackoffSchedule;
import com.renvaro.common.ResourceScope;
import com.renvaro.common.RetryTimer;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.logging.AppLog;

import org.joda.time.DateTime;

public class ActionRunner {
    private static final String logTag = ActionRunner.class.getName();

    private boolean running;
    private org.joda.time.DateTime lastRun;
    private Exception error;

    public boolean execute(AuthAction action) {

        // A new schedule on each call means no backoff state carries over between executions.
        BackoffSchedule backoff = new BackoffSchedule("1:10|3:30|6:60",Integer.valueOf(180));

        RetryTimer retry = new ResourceScope(backoff);

        this.error = null;

        try {
        	return executeWhenReady(action, retry);
        }
        finally {
            // Runs in finally so the timer is closed whether the action succeeds, fails or throws.
            retry.close();
        }
    }

    protected boolean executeWhenReady(AuthAction action, RetryTimer retry) {

        // Restarts the schedule so the first wait uses its initial delay.
        retry.getSchedule().reset();

        // Wait until the network becomes available before running the action
        while (!RemoteConnectionState.getInstance().isNetworkAvailable()) {
            waitCycle(null, retry);
        }

        // Runs exactly once; a failed action is not retried here, and only the wait for the
        // network is paced.
        boolean succeeded = action.run();
        if (succeeded) {
            this.error = null;
        } else {
            this.error = action.getError();
        }

        return succeeded;
    }

    private void waitCycle(Throwable e, RetryTimer retry) {
        if (e != null) {
            AppLog.logError(logTag, e);
        }

        RemoteConnectionState.getInstance().onRequestFinished();

        this.setRunning(true);
        // lastRun holds the expected time of the next attempt, which is now plus the schedule's
        // current delay, and is cleared after the wait.
        this.setLastRun(DateTime.now().plusSeconds(retry.getSchedule().getDelaySeconds()));

        retry.waitForRetry();

        this.setLastRun(null);
        this.setRunning(false);
    }

    private void setRunning(boolean newValue) {
        if (this.running != newValue) {
        }
    }

    private void setLastRun(DateTime newValue) {
        this.lastRun = newValue;
    }

    public Exception getError() {
        return this.error;
    }
}
