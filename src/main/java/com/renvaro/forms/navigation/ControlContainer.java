/*
 * Receives the controls a navigator creates for each page and releases.
 */
package com.renvaro.forms.navigation;

import com.renvaro.forms.controls.FormControl;

public interface ControlContainer {
	void addControl(FormControl control);
	void removeControl(FormControl control);
}
