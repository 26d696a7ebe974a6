package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

/** Data-bound selection box. */
@FormElementType(name = "Listbox")
public class DataBoundListBoxElement extends DataBoundComboBoxElement
{
	/**
	 * Instantiate a new DataBoundListBoxElement.
	 *
	 * @param block The parent block.
	 */
	public DataBoundListBoxElement(Block block)
	{
		// This behaves exactly like the combo box; only the registered element type name differs.
		super(block);
	}
}
