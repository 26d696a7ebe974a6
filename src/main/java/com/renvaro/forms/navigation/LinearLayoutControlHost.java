/*
 * Hosts form controls inside an Android LinearLayout by adding each control's root view to it and
 * removing that view again.
 */
package com.renvaro.forms.navigation;

import android.widget.LinearLayout;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;

public class LinearLayoutControlHost implements ControlContainer {

    private LinearLayout container;
    private int index;
    private int count;

    public LinearLayoutControlHost(LinearLayout container, int index, int count) {
        this.container = container;
        this.index = index;
        this.count = count;
    }

    @Override
    public void addControl(FormControl control) {
        // addView with no position appends, so controls appear in the order they are added.
        this.container.addView(control.getRootView());
    }

    @Override
    public void removeControl(FormControl control) {
        this.container.removeView(control.getRootView());
    }
}
