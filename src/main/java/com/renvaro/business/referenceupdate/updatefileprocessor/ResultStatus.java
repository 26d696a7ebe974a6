/*
 * Instruction outcome: Failure blocks the refresh that follows, and anything other than Succeeded
 * blocks the success marker.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public enum ResultStatus
{
    Succeeded,
    Failure,
    NonCriticalFailure
}
