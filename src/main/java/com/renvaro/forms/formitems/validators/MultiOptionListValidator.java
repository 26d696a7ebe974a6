/*
 * For a mandatory multi-option list, a null or empty value means nothing is selected and produces
 * an error. Optional lists always pass and get null back.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.structure.TextValue;

public class MultiOptionListValidator implements Validator 
{
	private MultiOptionListFormItem item;


	public MultiOptionListValidator(MultiOptionListFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory())
			if (StringUtils.isNullOrEmpty(item.getValue()))
				result = new TextValue("At least one value must be selected");

		return result;
	}

}
