/*
 * Callback fired when a navigator leaves a nested item group without completing it.
 */
package com.renvaro.forms.navigation;

public interface ItemGroupCancelListener {
	void onItemGroupCancelled();
}
