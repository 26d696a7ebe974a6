/*
 * Callback fired when a navigator moves past the last page of a nested item group.
 */
package com.renvaro.forms.navigation;

public interface ItemGroupCompleteListener {
	void onItemGroupComplete();
}
