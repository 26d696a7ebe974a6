/*
 * Thrown when an identify or download request reports cancellation; the state that catches it ends
 * the run as fatal.
 */
package com.renvaro.business.taskqueue;

class TaskUpdateCancelledException extends Exception {

    public TaskUpdateCancelledException() {
    }

    public TaskUpdateCancelledException(String detailedMessage) {
        super(detailedMessage);
    }

}
