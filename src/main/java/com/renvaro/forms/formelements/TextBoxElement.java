/*
 * A text box bound to a StringFormItem with plain text input, which reads and writes the item's
 * string value directly. It applies the item's maximum length to the control when shown, and again
 * on the main thread when a MaxLength property change is reported.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Textbox")
public class TextBoxElement extends TextBoxCommonImpl<StringFormItem> {
  public TextBoxElement(final Block block) {
    super(block);
  }

  @Override
  protected TextBoxControl.InputType getInputType() {
    return TextBoxControl.InputType.TEXT;
  }

  @Override
  protected Class<? extends FormItem> getItemClass() {
    return StringFormItem.class;
  }

  @Override
  public void show() {
    checkControl();
    // The maximum length is applied before the base show writes the item's text into the control.
    getControl().setMaxLength(getItem().getMaxLength());
    super.show();
  }

  @Override
  protected void onElementPropertyChanged(final String propertyName) {
    final TextBoxControl textBox = getControl();
    if (textBox != null) {
      // The new limit is read from the item when the runnable runs, not when the change is
      // reported.
      if (propertyName.equals("MaxLength")) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            textBox.setMaxLength(getItem().getMaxLength());
          }
        });
      }
    }

    super.onElementPropertyChanged(propertyName);
  }

  @Override
  protected String getItemValue() {
    return getItem().getValue();
  }

  @Override
  protected void setItemValue(String value) {
    getItem().setValue(value);
  }
}
