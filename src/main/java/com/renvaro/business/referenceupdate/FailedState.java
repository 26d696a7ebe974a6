/*
 * Terminal failure state that keeps a failure message and the error behind it; when processed
 * through ThrowableState it marks the session result Failed and copies that error and message into
 * it.
 */
package com.renvaro.business.referenceupdate;

import android.content.Context;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

public class FailedState extends ThrowableState {
    private String message;

    @Override
    public String getDescription() {
        Context context = AppContext.getContext();
        return context.getString(R.string.business_failed);
    }

    public FailedState(String message, Throwable error, UpdateState parent) {
        setError(error);
        this.message = message;
    }

    /**
     * The resource string is resolved once, here, through the application context, rather than
     * each time a result is filled.
     */
    public FailedState(int messageStringID, Throwable error, UpdateState parent) {
        setError(error);
        Context context = AppContext.getContext();
        this.message = context.getString(messageStringID);
    }

    @Override
    public void applyResult(UpdateResult result) {
        result.setResultCode(UpdateResultCode.Failed);
        result.setError(getError());
        result.setMessage(message);
    }
}
