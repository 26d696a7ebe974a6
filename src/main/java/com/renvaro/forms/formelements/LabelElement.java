/*
 * Binds a label element to a LabelControl. setControl stores the control and binding, then calls
 * prepareControl to apply caption, typeface and colour. Italic, underline and colour changes are
 * posted to the main thread here. The base class then posts its own updates for typeface, caption
 * and colour, so a single colour change reaches the control twice.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Label")
public class LabelElement extends LabelFormElementBase
        implements FormElement {

    private ControlBinding binding;
    private LabelControl control;


    public LabelElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return LabelControl.class;
    }

    @Override
    public LabelControl getControl() {
        return control;
    }

    @Override
    public void setControl(com.renvaro.forms.controls.FormElement formControl, ControlBinding binding) {
        if (!(formControl instanceof LabelControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        this.control = (LabelControl) formControl;
        // Stored alongside the control so that both are assigned before prepareControl runs.
        this.binding = binding;

        prepareControl();
    }

    @Override
    public void clearControl() {
        control = null;
    }

    @Override
    public void show() {
        checkControl();
        control.show();
    }

    @Override
    public void hide() {
        checkControl();
        control.hide();
    }


    @Override
    public boolean canReceiveFocus() {
        return false;
    }

    @Override
    public void onElementPropertyChanged(String name) {
        // The control is captured now, so each posted task updates the control bound at the moment
        // of the change, even if clearControl runs before the task does.
        final LabelControl target = control;
        if (target != null) {
            if (name.equals(PROP_NAME_ITALIC)) {
                // Android views may only be changed on the main thread, and a property change can
                // arrive on another thread, so each update is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.setItalic(isItalic());
                    }
                });
            } else if (name.equals(PROP_NAME_UNDERLINE)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.setUnderline(isUnderline());
                    }
                });

            } else if (name.equals(PROP_NAME_COLOUR)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.setForeColor(getColour());
                    }
                });
            }
        }
        // Always called, even with no control bound, so the base class's own handling and any
        // further listeners still see every property name.
        super.onElementPropertyChanged(name);

    }
}
