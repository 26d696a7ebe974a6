/*
 * Marks a successful end of the run and only inherits TerminalState's finishing behavior.
 */
package com.renvaro.business.taskqueue;

class CompleteState extends TerminalState {
}
