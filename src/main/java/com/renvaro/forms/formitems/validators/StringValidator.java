/*
 * Validates a string item with required, minimum-length and maximum-length checks. Each check
 * throws FormItemValidationException on failure, and validate returns the first message as a
 * TextValue or null when all pass.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.TextValue;

public class StringValidator implements Validator 
{
	private StringFormItem item;
	
	public StringValidator(StringFormItem item) 
	{
		this.item = item;
	}
	
    private void checkMaxLength()
    {
        if (item.getValue() != null)
        {
            // The message gives the excess: with a maximum of 5 and the seven-character value
            // abcdefg, it asks the user to remove 2 character(s).
            if (item.getMaxLength() != null && item.getValue().length() > item.getMaxLength())
                throw new FormItemValidationException("Value must be no more than " + item.getMaxLength() + " characters long, please remove " + (item.getValue().length() - item.getMaxLength()) + " character(s)");
        }
    }

    private void checkMinLength()
    {  
        // A minimum of 0 or less turns this check off. With a minimum of 3, the value ab fails.
        if (item.getMinLength() > 0)
        {
            if (item.getValue() == null || item.getValue().length() < item.getMinLength())
                throw new FormItemValidationException("Value must be at least " + Integer.toString(item.getMinLength()) + " characters");
        } 
    }

    private void checkRequired()
    {
        if (item.isMandatory() && StringUtils.isNullOrEmpty(item.getValue()))
            throw new FormItemValidationException("A value is required");
    }


	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		try 
		{
			checkRequired();

			// The length checks run only for non-empty values, so an empty optional value passes
			// even when a minimum length is set.
			if (!StringUtils.isNullOrEmpty(item.getValue()))
			{
				checkMinLength();
				checkMaxLength();
			}
		}
		catch(FormItemValidationException exception)
		{
			result = new TextValue(exception.getMessage());
		}

		return result;
	}
}
