/*
 * Shows a fixed image resource with no form item and no user input. setControl checks the control
 * type and copies the alternate text, alignment and image source onto it. show and hide then drive
 * the bound control. Property changes made after binding are not forwarded here, so the control
 * keeps the values it received at binding time.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.ImageResourceControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

/**
 * Image resource element
 */
@FormElementType(name = "Image Resource")
public class ImageResourceFormElement extends ImageResourceFormElementBase implements IElementWithVisibility {

    private ImageResourceControl control;

    public ImageResourceFormElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public boolean canReceiveFocus() {
        // A static picture takes no input, so the element is skipped for focus.
        return false;
    }

    @Override
    public void clearControl() {
        control = null;
    }

    @Override
    public FormElement getControl() {
        return control;
    }

    @Override
    public Class<?> getControlType() {
        return ImageResourceControl.class;
    }

    @Override
    public void hide() {

        // Besides hiding the control, this releases it, so a later show needs setControl to be
        // called again first.
        checkControl();
        control.hide();
        control = null;
    }

    @Override
    public void setControl(FormElement formControl, ControlBinding binding) {
        if (!(formControl instanceof ImageResourceControl)) {
            throw new IllegalArgumentException("Control is not of the expected type.");
        }
        control = (ImageResourceControl) formControl;
        prepareControl();
    }

    @Override
    public void prepareControl() {
        // These values are read only at binding time. This class does not override
        // onElementPropertyChanged, so later changes do not reach the control.
        control.setAlternateText(getAlternateText());
        control.setAlignment(getImageAlignment());
        control.setImageSource(getImage());

        super.prepareControl();
    }

    @Override
    public void show() {
        checkControl();
        control.show();
    }


}
