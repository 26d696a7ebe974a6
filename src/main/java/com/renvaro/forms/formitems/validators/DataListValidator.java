/*
 * Requires a non-empty value for a mandatory data list item, where a null value counts as empty.
 * Optional items always pass and get null back.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.structure.TextValue;

public class DataListValidator implements Validator 
{
	private DataListFormItem item;
	
	public DataListValidator(DataListFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory() && StringUtils.isNullOrEmpty(item.getValue()))
			result = new TextValue("Value is required");
		
		return result;
	}

}
