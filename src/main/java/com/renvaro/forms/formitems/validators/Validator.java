/*
 * Shared contract for the validators: validate returns an error message, or null when the item is
 * valid.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.structure.TextValue;

public interface Validator 
{
	TextValue validate();
}
