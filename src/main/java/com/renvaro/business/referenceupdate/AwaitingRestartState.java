package com.renvaro.business.referenceupdate;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

/**
 * State the reference update service enters when it can't clean up or move files because they're in use.
 */
class AwaitingRestartState extends ThrowableState {

    public AwaitingRestartState() {
    }

    /**
     * Reports RequiresRestart with the files-in-use message, so callers know the update can only
     * finish after a restart.
     */
    @Override
    public void applyResult(UpdateResult result) {
        result.setResultCode(UpdateResultCode.RequiresRestart);
        result.setMessage(AppContext.getContext().getString(R.string.business_files_in_use));
    }

    @Override
    public String getDescription() {
        return AppContext.getContext().getString(R.string.business_awaiting_restart);
    }
}
