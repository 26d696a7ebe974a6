/*
 * validate always returns null and never reads the stored item, so sub-task items always pass
 * validation.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.SubTaskFormItem;
import com.renvaro.forms.structure.TextValue;

public class SubTaskValidator implements Validator 
{
	private SubTaskFormItem item;
	
	public SubTaskValidator(SubTaskFormItem subTaskField)
	{
		this.item = subTaskField;
	}
	
	@Override
	public TextValue validate() 
	{
		return null;
	}
}
