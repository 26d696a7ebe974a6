/*
 * Checks a group item in two ways: a mandatory group must contain at least one item group, and a
 * group requiring a selection must have at least one of its groups selected.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.forms.structure.TextValue;

public class GroupValidator implements Validator 
{
	private GroupFormItem item;
	
	public GroupValidator(GroupFormItem item)
	{
		this.item = item;
	}
	
	@Override
	public TextValue validate() 
	{
		TextValue result = null;
		
		if (item.isMandatory() && item.getItemGroupCount() == 0)
		{
			result = new TextValue("Group must contain at least one item");
		}
		else if (item.isMandatorySelection())
		{
			boolean selected = false;
			
			for(ItemGroup group : item.getItemGroups())
			{
				if(group.isSelected())
				{
					selected = true;
					break;
				}
			}
									
			if (!selected)
			{
				result = new TextValue("Group must have an item selected");
			}
		}

		return result;
	}
}
