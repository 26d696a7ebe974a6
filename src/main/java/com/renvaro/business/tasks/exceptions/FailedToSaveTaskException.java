/*
 * Checked exception for a failed task save, built with no message, a message, or a message plus a
 * wrapped cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveTaskException extends Exception {

    public FailedToSaveTaskException() {
        super();
    }

    public FailedToSaveTaskException(String a_Msg) {
        super(a_Msg);
    }

    public FailedToSaveTaskException(String a_Msg, Throwable a_Throwable) {
        super(a_Msg, a_Throwable);
    }
}
