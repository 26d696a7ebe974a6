/*
 * Marks a visible form element that can be validated and has a caption.
 */
package com.renvaro.forms.formelements.utils.interfaces;

import com.renvaro.forms.formelements.FormElement;

public interface IElementWithValidation extends FormElement, IElementWithVisibility
{
	boolean isReadyForValidation();

	String getCaption();
}
