/*
 * Returns an error naming the branch when a mandatory branch item is not complete. Otherwise it
 * returns null, which means the item is valid.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.structure.TextValue;

public class BranchValidator implements Validator 
{
	private BranchFormItem item;

	public BranchValidator(BranchFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory() && !item.isComplete())
			result = new TextValue(String.format("Branch %1$s has not been completed", item.getBranchName()));

		return result;
	}
}
