/*
 * Flags a mandatory event item that has not yet been sent. Otherwise it returns null, which means
 * the item is valid.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.EventFormItem;
import com.renvaro.forms.structure.TextValue;

public class EventValidator implements Validator 
{
	private EventFormItem item;
	
	public EventValidator(EventFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory() && !item.isSent())
			result = new TextValue("Event has not been sent");
		
		return result;
	}
}
