/*
 * Flags a mandatory image item whose image has not been taken. All other items pass with a null
 * result.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.ImageFormItem;
import com.renvaro.forms.structure.TextValue;

public class ImageValidator implements Validator 
{
	private ImageFormItem item;
	
	public ImageValidator(ImageFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
	
		// Check for required.
		if (item.isMandatory() && !item.isTaken())
			result = new TextValue("Image has to be taken");

		return result;
	}
}
