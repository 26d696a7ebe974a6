/*
 * Shows a string form item in a text box set to password input and keeps the control's maximum
 * length in step with the item's. The limit is applied on each show and applied again on the main
 * thread when a MaxLength property change arrives.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Passwordbox")
public class PasswordBoxElement extends TextBoxCommonImpl<StringFormItem> {

    public PasswordBoxElement(Block block){
        super(block);
    }

    @Override
    protected TextBoxControl.InputType getInputType(){
        return TextBoxControl.InputType.PASSWORD;
    }

    @Override
    protected Class<? extends FormItem> getItemClass(){
        return StringFormItem.class;
    }

    @Override
    public void show()
    {
        // Sets the length limit before delegating to the inherited show.
        checkControl();
        getControl().setMaxLength(getItem().getMaxLength());
        super.show();
    }
    @Override
    protected void onElementPropertyChanged(String propName) {
        // The control is captured now, so a posted update still targets it even if the element's
        // control changes before the task runs.
        final TextBoxControl control = getControl();
        if(control != null && propName.equals("MaxLength")){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    control.setMaxLength(getItem().getMaxLength());
                }
            });
        }
        super.onElementPropertyChanged(propName);
    }

    @Override
    protected String getItemValue() {
        return getItem().getValue();
    }

    @Override
    protected void setItemValue(String value){
        getItem().setValue(value);
    }
}
