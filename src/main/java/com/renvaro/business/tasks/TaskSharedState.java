package com.renvaro.business.tasks;

/**
 * State shared by the working tasks of one task record (held by TaskRecord; nothing reads it yet).
 */
class TaskSharedState {
}
