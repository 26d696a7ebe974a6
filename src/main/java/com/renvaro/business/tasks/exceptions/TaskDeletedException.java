/*
 * Unchecked, because it extends IllegalStateException, so callers need neither declare nor catch
 * it.
 */
package com.renvaro.business.tasks.exceptions;

public class TaskDeletedException extends IllegalStateException {

    public TaskDeletedException()
    {
        super();
    }

    public TaskDeletedException(String a_Msg)
    {
        super(a_Msg);
    }
}
