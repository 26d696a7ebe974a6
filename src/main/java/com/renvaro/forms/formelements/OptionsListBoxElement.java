/*
 * Registers the Listbox element type, which reuses the combo box element's behaviour unchanged
 * under a different type name.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Listbox")
public class OptionsListBoxElement extends OptionComboBoxElement {

	public OptionsListBoxElement(Block block){super(block);}
	
	
}
