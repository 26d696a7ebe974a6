/*
 * Checked exception for a failed event load; the two-argument constructor keeps the underlying
 * cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadEventException extends Exception{

    public FailedToLoadEventException() {
        super();

    }

    public FailedToLoadEventException(String a_Msg, Throwable a_Throwable) {
        super(a_Msg, a_Throwable);
    }
}
