package com.renvaro.forms.controls.utils;

import com.renvaro.forms.controls.FormControl;

/**
 * Notified when the user changes the value shown by a form control.
 */
public interface FormControlValueListener
{
    void onFormControlValueChanged(FormControl control);
}
