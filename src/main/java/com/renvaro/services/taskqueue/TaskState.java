/*
 * Lists the three task states, which TaskInfo sends and reads back as their enum names.
 */
package com.renvaro.services.taskqueue;

public enum TaskState
{
    New,
    Requested,
    Abandoned
    ;
}
