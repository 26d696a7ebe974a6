/*
 * Unchecked exception that carries a list of element validation errors. The list is stored as
 * passed in and is also exposed through the public field.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formelements.utils.ElementValidationError;

import java.util.List;

public class FormValidationException extends RuntimeException
{
	public List<ElementValidationError> errors;

	public List<ElementValidationError> getErrors() {
		return errors;
	}
	
	public FormValidationException(List<ElementValidationError> errors)
	{
		this.errors = errors;
	}
}
