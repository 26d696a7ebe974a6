/*
 * Adds read-only state, a control read-only query and a value-formula check to validatable,
 * visible form elements.
 */
package com.renvaro.forms.formelements.utils.interfaces;

import com.renvaro.forms.formelements.FormElement;

public interface IInteractiveElement extends FormElement, IElementWithValidation
{
	boolean isReadOnly();

	void setReadOnly(boolean value);

	boolean isItemValueFormulaDefined();

	boolean isControlReadOnly();

}
