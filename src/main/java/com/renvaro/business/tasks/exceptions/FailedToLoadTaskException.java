/*
 * Checked exception for a failed task load, built with no message, a message, or a message plus a
 * wrapped cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadTaskException extends Exception{

    public FailedToLoadTaskException() {
        super();
    }

    public FailedToLoadTaskException(String a_Msg) {
        super(a_Msg);
    }

    public FailedToLoadTaskException(String a_Msg, Throwable a_Throwable) {
        super(a_Msg, a_Throwable);
    }
}
