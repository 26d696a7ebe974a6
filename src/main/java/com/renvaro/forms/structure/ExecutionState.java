/*
 * Three stages of execution: not started, started, completed.
 */
package com.renvaro.forms.structure;

public enum ExecutionState {
  NotStarted ,

  Started ,

  Completed
}
