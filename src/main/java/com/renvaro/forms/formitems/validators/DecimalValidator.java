/*
 * Validates a decimal item by checking that a mandatory value is present and that the value lies
 * within the optional bounds. The first failing check throws, and validate turns the message into
 * a TextValue; it returns null when the value is valid.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.structure.TextValue;

public class DecimalValidator implements Validator 
{
	private DecimalFormItem item;
	
	public DecimalValidator(DecimalFormItem field)
	{
		this.item = field;
	}
	
	private void checkMaximum()
	{
		// The comparison unboxes both values, and the bounds are inclusive: with a maximum of 10,
		// the value 10 passes and 10.5 fails.
		if ((item.getMaxValue() != null) && (item.getValue() > item.getMaxValue()))
			throw new FormItemValidationException("Value must be less than or equal to " + item.getMaxValue().toString());
	}

	private void checkMinimum()
	{
		if ((item.getMinValue() != null) && (item.getValue() < item.getMinValue()))
			throw new FormItemValidationException("Value must be greater than or equal to " + item.getMinValue().toString());
	}

	private void checkRequired()
	{
		if (item.isMandatory() && item.getValue() == null)
			throw new FormItemValidationException("A value is required");
	}	

	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		try
		{
			// \ Required
			checkRequired();
			
		   	// Unboxing a null value in the range checks would throw, so they run only once a value
		   	// exists.
		   	if (item.getValue() != null)
		   	{
		   		// \ Minimum value.
		   		checkMinimum();
		   	
		   		// \ Maximum value.
		   		checkMaximum();
		   	}	
	   	}
	   	catch(FormItemValidationException exception)
	   	{
	   		result =  new TextValue(exception.getMessage());
	   	}

	   	return result;
	}
}
