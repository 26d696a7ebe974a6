/*
 * Callback for an action with no data; ActionDispatcher calls onAction.
 */
package com.renvaro.forms.events;

public interface ActionListener {

	void onAction();
}
