package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.structure.TextValue;

public class IntegerValidator implements Validator 
{
	private IntegerFormItem item;
	
	public IntegerValidator(IntegerFormItem field)
	{
		this.item = field;
	}
	
	/**
	 * Unboxes the value, so it must be non-null. Bounds are inclusive: with max 5, 5 passes and 6
	 * reports "less than or equal to 5".
	 */
	private void checkMaximum()
	{
		if ((item.getMaxValue() != null) && (item.getValue() > item.getMaxValue()))
			throw new FormItemValidationException("Value must be less than or equal to " + item.getMaxValue().toString());
	}

	/**
	 * Also needs a non-null value. With min 1, 1 passes and 0 fails.
	 */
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
		// Null means valid. The checks throw, so only the first failure's message comes back.
		TextValue result = null;
		
		try 
		{
			// Check for required.
			checkRequired();
			
			// Continue with the other validations only if a value has been specified. The required validation above takes
			// care of whether a value must be entered.
			if (item.getValue() != null)
			{
				// Check that the value is valid.
				// -----------------------------------------------------------------------------------------------------
				// Check for minimum value.
				checkMinimum();
				
				// Check for maximum.
				checkMaximum();
			}
		}
		catch(FormItemValidationException exception)
		{
			result = new TextValue(exception.getMessage());
		}

		return result;
	}
}
