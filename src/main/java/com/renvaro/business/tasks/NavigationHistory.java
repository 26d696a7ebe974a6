/*
 * Empty marker type that TaskRepository stores and returns as navigation history.
 */
package com.renvaro.business.tasks;

public interface NavigationHistory {
}
