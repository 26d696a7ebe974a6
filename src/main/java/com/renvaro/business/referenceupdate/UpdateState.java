package com.renvaro.business.referenceupdate;

/**
 * A state in the reference update state machine.
 */
abstract class UpdateState {
    public abstract String getDescription();

    /**
     * Returns true by default. ThrowableState returns false.
     */
    public boolean process(UpdateContext session) {
        return true;
    }

    public void updateProgress(UpdateProgress status) {
    }
}
