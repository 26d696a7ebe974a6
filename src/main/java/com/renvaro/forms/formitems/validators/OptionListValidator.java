/*
 * A mandatory option list fails when its value string is null or empty. Optional lists always pass
 * and get null back.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.structure.TextValue;

public class OptionListValidator implements Validator 
{
	private OptionListFormItem item;
	
	public OptionListValidator(OptionListFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory())
			if (StringUtils.isNullOrEmpty(item.getValueString()))
				result = new TextValue("Value is required");

		return result;
	}
}
