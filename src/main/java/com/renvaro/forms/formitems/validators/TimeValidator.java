/*
 * Validates a time item with required, minimum and maximum checks that throw
 * FormItemValidationException. validate stops at the first failure and wraps its message in a
 * TextValue; if none fails it returns null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.TextValue;

public class TimeValidator implements Validator 
{
	private TimeFormItem item;
	
	public TimeValidator(TimeFormItem item)
	{
		this.item = item;
	}

	private void checkRequired()
	{
        if (item.isMandatory() && item.getValue() == null)
            throw new FormItemValidationException("Value is required");
    }

    private void checkMaximum()
    {
        // Only the millisecond within the day is compared, so the bounds apply to clock time and
        // are inclusive. For example, a minimum of 08:00 rejects 07:59:59 and accepts 08:00.
        if (item.getMaxValue() != null && item.getValue().getMillisOfDay() > item.getMaxValue().getMillisOfDay())
            throw new FormItemValidationException(String.format("Value must be less than or equal to %1$s", item.getMaxValue()));
    }

    private void checkMinimum()
    {
        if (item.getMinValue() != null && item.getValue().getMillisOfDay() < item.getMinValue().getMillisOfDay())
            throw new FormItemValidationException(String.format("Value must be greater than or equal to the value %1$s", item.getMinValue()));
    }

	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		try 
		{
			// \ Required
			checkRequired();
			// The range checks dereference the value, so they run only when one is present.
			// Minimum is checked before maximum.
			if (item.getValue() != null)
			{
				// \ Minimum value.
				checkMinimum();
				// \ Maximum value.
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
