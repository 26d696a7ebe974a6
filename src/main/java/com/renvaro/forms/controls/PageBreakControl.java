package com.renvaro.forms.controls;

import android.content.Context;
import android.view.View;

/**
 * Has no view; both view factories return null and no fragment is passed up.
 */
public class PageBreakControl extends FormControl {

    @Override
    protected View createView(Context context) {
        return null;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    protected PageBreakControl() {
        super(null);
    }
}
