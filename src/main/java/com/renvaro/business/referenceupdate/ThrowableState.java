/*
 * Base for states that end an update with an error: process lets the subclass fill the session
 * result, takes the result's error back, and returns false.
 */
package com.renvaro.business.referenceupdate;

public abstract class ThrowableState extends UpdateState {
    private Throwable error;

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public boolean process(UpdateContext session) {
        this.applyResult(session.getResult());
        this.setError(session.getResult().getError());
        return false;
    }

    public abstract void applyResult(UpdateResult result);

}
