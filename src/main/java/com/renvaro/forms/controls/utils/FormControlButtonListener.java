package com.renvaro.forms.controls.utils;

import android.content.Context;

import com.renvaro.forms.controls.ControlMarker;

/**
 * Notified when the button of a button control is clicked.
 */
public interface FormControlButtonListener
{
    void onFormControlButtonClicked(ControlMarker button, Context context);
}
