/*
 * Validates a date-time item with required, minimum and maximum checks, each of which throws
 * FormItemValidationException. validate catches the first failure and wraps its message in a
 * TextValue; if nothing fails it returns null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.structure.TextValue;

public class DateTimeValidator implements Validator 
{
	private DateTimeFormItem item;
	
	public DateTimeValidator(DateTimeFormItem field)
	{
		this.item = field;
	}

	private void checkRequired()
	{
		if (item.isMandatory() && item.getValue() == null)
			throw new FormItemValidationException("Value is required");
	}

	private void checkMaximum()
	{
		// Compares instants as epoch milliseconds, so the bound itself is accepted. This assumes a
		// non-null value, which validate ensures before calling.
		if (item.getMaxValue() != null && item.getValue().getMillis() > item.getMaxValue().getMillis())
			throw new FormItemValidationException(String.format("Value must be less than or equal to %1$s", item.getMaxValue()));
	}

	private void checkMinimum()
	{
		if (item.getMinValue() != null && item.getValue().getMillis() < item.getMinValue().getMillis())
			throw new FormItemValidationException(String.format("Value must be greater than or equal to the value %1$s", item.getMinValue()));
	}

	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		try 
		{
			checkRequired();
			// The range checks run only when there is a value, because they dereference it.
			// Minimum runs first, so its message wins if both bounds fail.
			if (item.getValue() != null)
			{
				checkMinimum();
				checkMaximum();
			}
		}
		catch (FormItemValidationException ex) 
		{
			result = new TextValue(ex.getMessage());
		}
		return result;
	}
}
