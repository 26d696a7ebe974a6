/*
 * Three values, New, Updated and Deleted, naming a kind of change.
 */
package com.renvaro.services.taskqueue;

public enum UpdateKind {
	New, Updated, Deleted
}
