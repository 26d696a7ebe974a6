/*
 * Checked exception for a failed navigation history store, carrying at most a message and no
 * cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToStoreNavigationHistoryException extends Exception {

    public FailedToStoreNavigationHistoryException() {
        super();
    }

    public FailedToStoreNavigationHistoryException(String a_Msg) {
        super(a_Msg);
    }
}
