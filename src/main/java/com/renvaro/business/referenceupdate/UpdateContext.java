/*
 * Runs the reference update state machine and holds what its states share: the file manager, the
 * UpdateResult they fill in, and progress reporting to listeners. runUpdate picks the first state
 * and calls process on the current state until it returns false or the context is closed; states
 * move the machine on by calling setState. setState rewires property-change listening, remembers
 * Closeable states so close() can close them, and publishes an UpdateProgress. Static helpers give
 * the lazily built download and archive directories under the app data directory.
 */
package com.renvaro.business.referenceupdate;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.renvaro.common.Event;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

/**
 * Reference update state machine context
 */
class UpdateContext implements PropertyChangedListener, Closeable {
    /**
     * Every Closeable state entered, each held once, closed in entry order by close().
     */
    private ArrayList<Closeable> closeables = new ArrayList<Closeable>();
    private ReferenceFileManager fileManager;
    /**
     * One shared instance, so repeated comms errors reuse a single registered closeable.
     */
    private CommsErrorState commsErrorState;
    private UpdateResult result = new UpdateResult();
    private ReferenceUpdateListenerList listeners = new ReferenceUpdateListenerList();
    private UpdateState state;
    private boolean closed;
    /**
     * Last stored progress; getStatusDescription hands out copies so published snapshots are not
     * changed afterwards.
     */
    private UpdateProgress statusDescription = null;

    public UpdateContext(ReferenceFileManager fileManager) {
        this.fileManager = fileManager;
    }

    protected ReferenceFileManager getFileManager() {
        return fileManager;
    }

    private static File downloadDirectory;
    private static File archiveDownloadDirectory;
    private static File archiveUnpackDirectory;

    private void selectInitialState(boolean skipIntroState) {
        UpdateState initialState;

        // The intro state is skipped when the caller asks or the DeploySuccessful.txt marker is in
        // the download directory; for example runUpdate(false) with the marker present starts at
        // RemoveOldFilesState, which deletes that directory and the marker with it.
        if (skipIntroState || isDeploySuccessful()) {
            initialState = new RemoveOldFilesState();
        } else {
            initialState = new IdentifyingState();
        }
        setState(initialState);
    }

    /**
     * Order matters: the old state stops reporting to this context before the new one is
     * registered, and the progress name and details come from the new state. The progress built
     * here is fired but not stored, so getStatusDescription later still copies the last value set
     * through setStatusDescription.
     */
    void setState(UpdateState newState) {
        // remove handlers from old state
        if (state instanceof Observable) {
            ((Observable) state).unregisterPropertyChangedListener(this);
        }

        AppLog.log("ReferenceUpdate", LogLevel.Trace, "ReferenceUpdate: setting state to " + newState.getClass().getName());
        this.state = newState;

        if (state instanceof Closeable) {
            // The contains check keeps a re-entered state, such as the shared comms error state,
            // from being listed and closed twice.
            if (!closeables.contains((Closeable) state)) {
                closeables.add((Closeable) state);
            }
        }

        // add handlers to new state
        if (state instanceof Observable) {
            ((Observable) state).registerPropertyChangedListener(this);
        }

        UpdateProgress statusDescription = getStatusDescription();
        statusDescription.setName(state.getDescription());
        state.updateProgress(statusDescription);
        listeners.fire(new Event<UpdateProgress>(this, statusDescription));
    }

    @Override
    public void onPropertyChanged(PropertyChangeEvent e) {
        // Only a Description change republishes progress; other property changes are ignored.
        if (e.getPropertyName().equals("Description")) {
            // update the step description from the state
            UpdateProgress description = getStatusDescription();
            description.setName(state.getDescription());
            state.updateProgress(description);
            setStatusDescription(description);
        }
    }

    void enterCommsError(UpdateState returnTo) {
        if (commsErrorState == null) {
            commsErrorState = new CommsErrorState(returnTo);
        } else {
            commsErrorState.setNextState(returnTo);
        }
        setState(commsErrorState);
    }

    UpdateResult getResult() {
        return result;
    }

    ReferenceFileManager getManager() {
        return fileManager;
    }

    static File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = new File(AppContext.getDataDirectory(), "Downloads");
        }
        return downloadDirectory;
    }

    static File getArchiveDownloadDirectory() {
        if (archiveDownloadDirectory == null) {
            archiveDownloadDirectory = new File(AppContext.getDataDirectory(), "ArchiveDownload");
        }
        return archiveDownloadDirectory;
    }

    static File getArchiveUnpackDirectory() {
        if (archiveUnpackDirectory == null) {
            archiveUnpackDirectory = new File(AppContext.getDataDirectory(), "ArchiveUnpack");
        }
        return archiveUnpackDirectory;
    }

    public UpdateResult runUpdate(boolean postDeploy) {
        selectInitialState(postDeploy);

        try {
            // The loop body is empty: each process call does its step and returns whether to
            // continue.
            while (!closed && state.process(this)) {
            }
        } catch (Throwable ex) {
            String message = String.format(
                    AppContext.getContext().getString(R.string.business_unhandled_reference_update_error),
                    state.getClass().getName());
            AppLog.log("ReferenceUpdate", LogLevel.Error, ex, message);
            // Any Throwable escaping a state, runtime errors included, is reported through a
            // FailedState built from the failing state, which is processed once outside the loop.
            setState(new FailedState(message, ex, state));
            state.process(this);
        }

        // The same UpdateResult instance is returned on every path; states write into it through
        // getResult.
        return result;
    }

    public static boolean isDeploySuccessful() {
        boolean deploySuccessful = false;
        File successFile = new File(getDownloadDirectory(), "DeploySuccessful.txt");
        if (successFile.exists() && successFile.isFile()) {
            deploySuccessful = true;
        }
        return deploySuccessful;
    }

    public void addListener(ReferenceUpdateListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(ReferenceUpdateListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            // Each entry is removed only after it has closed; if one throws, it and the later ones
            // stay and closed remains false, so a later close() retries from that entry.
            while (closeables.size() > 0) {
                closeables.get(0).close();
                closeables.remove(0);
            }
            closed = true;
        }
    }

    protected UpdateProgress getStatusDescription() {
        return statusDescription == null ? new UpdateProgress(null) : statusDescription.copy();
    }

    protected void setStatusDescription(UpdateProgress statusDescription) {
        this.statusDescription = statusDescription;
        listeners.fire(new Event<UpdateProgress>(this, statusDescription));
    }
}
