/*
 * Lifecycle states of a user message, matched by constant name when UserMessage reads its Status
 * field.
 */
package com.renvaro.services.messaging;

public enum MessageStatus {
    Created,
    Received,
    Read,
    Deleted
}
