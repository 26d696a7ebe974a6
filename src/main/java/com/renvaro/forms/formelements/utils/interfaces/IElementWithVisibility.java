/*
 * Lets a form element report and change whether it is visible.
 */
package com.renvaro.forms.formelements.utils.interfaces;

import com.renvaro.forms.formelements.FormElement;

public interface IElementWithVisibility extends FormElement
{
	boolean isVisible();

	void setVisible(boolean visible);
}
