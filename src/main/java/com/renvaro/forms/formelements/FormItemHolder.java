package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.FormItem;

/**
 * A form element bound to a form item (data field) of the form definition.
 */
public interface FormItemHolder {

    FormItem getItem();

    void setItem(FormItem item);
}
