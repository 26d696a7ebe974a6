/*
 * A form control with no fragment that creates no view and no input view, returning null for both.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.view.View;

public class ColumnBreakControl extends FormControl {

    @Override
    protected View createView(Context context) {
        return null;
    }

    @Override
    protected View getInputView() {
        return null;
    }

    protected ColumnBreakControl() {
        super(null);
    }
}
