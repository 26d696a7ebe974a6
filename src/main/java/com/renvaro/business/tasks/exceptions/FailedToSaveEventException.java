/*
 * Checked exception for a failed event save, built with no message, a message, or a message plus a
 * wrapped cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveEventException extends Exception{

    public FailedToSaveEventException() {
        super();
    }

    public FailedToSaveEventException(String a_Msg) {
        super(a_Msg);
    }

    public FailedToSaveEventException(String a_Msg, Throwable a_Throwable) {
        super(a_Msg, a_Throwable);
    }
}
