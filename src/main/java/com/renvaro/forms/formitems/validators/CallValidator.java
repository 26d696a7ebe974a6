/*
 * Flags a mandatory call item whose call has not yet been made. A null result means the item
 * passes, including every optional item.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.structure.TextValue;

public class CallValidator implements Validator 
{
	private CallFormItem item;
	
	public CallValidator(CallFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;

		if (item.isMandatory() && !item.hasCalled())
			result = new TextValue("Call has not been made.");

		return result;
	}
}
