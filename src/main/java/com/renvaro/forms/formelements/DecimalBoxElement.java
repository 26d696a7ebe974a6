/*
 * Text box element for decimal numbers that converts between the Double held by a DecimalFormItem
 * and the text shown in a decimal-input text box.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "DecimalBox")
public class DecimalBoxElement extends TextBoxCommonImpl<DecimalFormItem> {

	public DecimalBoxElement(Block formPage) {
		super(formPage);
	}

	@Override
	protected TextBoxControl.InputType getInputType() {
		return TextBoxControl.InputType.DECIMAL;
	}

	@Override
	protected Class<? extends FormItem> getItemClass() {
		return DecimalFormItem.class;
	}

	@Override
	protected String getItemValue() {
		// Null stays null. Otherwise Double.toString is used, so 2.5 shows as "2.5" and 10000000.0
		// as "1.0E7".
		Double value = this.getItem().getValue();
		return value == null ? null : value.toString();
	}

	@Override
	protected void setItemValue(String stringValue) {
		// Null or empty text clears the item to null. Text that cannot be parsed, such as "abc",
		// also clears the item to null instead of raising an error.
		try {

			Double value = StringUtils.isNullOrEmpty(stringValue) ? null : Double
					.parseDouble(stringValue);
			this.getItem().setValue(value);
		} catch (NumberFormatException e) {
			this.getItem().setValue((Double) null);
		}
	}

}
