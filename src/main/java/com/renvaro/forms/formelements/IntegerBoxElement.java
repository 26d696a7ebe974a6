/*
 * A text box element for whole numbers, backed by an IntegerFormItem. It tells the shared text-box
 * base to use integer input and converts between the box's text and the item's Integer value in
 * both directions.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "IntegerBox")
public class IntegerBoxElement extends TextBoxCommonImpl<IntegerFormItem> {

    public IntegerBoxElement(Block block) {
        super(block);
    }

    @Override
    protected TextBoxControl.InputType getInputType() {
        return TextBoxControl.InputType.INTEGER;
    }

    @Override
    protected Class<? extends FormItem> getItemClass() {
        return IntegerFormItem.class;
    }

    @Override
    protected String getItemValue() {
        // An empty item gives null text rather than "null" or "0".
        Integer val = getItem().getValue();
        return val == null ? null : val.toString();

    }

    @Override
    protected void setItemValue(String val) {
        // null or empty text clears the item. Otherwise parseInt accepts an optional sign, so "+5"
        // becomes 5. Text such as "1.5", "abc" or "2147483648" (one past Integer.MAX_VALUE) throws
        // NumberFormatException, and the item keeps its old value.
        Integer value = StringUtils.isNullOrEmpty(val) ? null : Integer.valueOf(Integer.parseInt(val));
        getItem().setValue(value);
    }
}
