/*
 * Hands validation to the item itself. It returns the item's invalid text when the item reports
 * invalid, and null otherwise.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.TextValue;

public class FormItemValidator implements Validator 
{
	private FormItem item;
	public FormItemValidator(FormItem item) 
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
  		return item.isValid() ? null : new TextValue(item.getInvalidText());
	}
}
