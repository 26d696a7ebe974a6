/*
 * A mandatory signature item fails while its signature is empty. Optional items always pass with a
 * null result.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.structure.TextValue;

public class SignatureValidator implements Validator 
{
	private SignatureFormItem item;
	
	public SignatureValidator(SignatureFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory())
			if (item.isEmpty())
				result = new TextValue("Value is required");
		
		return result;
	}
}
