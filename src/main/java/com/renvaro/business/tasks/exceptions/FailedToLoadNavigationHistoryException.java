/*
 * Checked exception for a failed navigation history load, carrying at most a message and no cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadNavigationHistoryException extends Exception {

    public FailedToLoadNavigationHistoryException() {
        super();
    }

    public FailedToLoadNavigationHistoryException(String a_Msg) {
        super(a_Msg);
    }
}
