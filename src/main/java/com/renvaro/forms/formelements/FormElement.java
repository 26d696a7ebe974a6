package com.renvaro.forms.formelements;

import com.renvaro.forms.display.ControlBinding;

import org.w3c.dom.Element;

/**
 * Element side of a form element: the object created from the form definition XML, which is bound to a control
 * ({@link com.renvaro.forms.controls.FormElement}) while its page is shown.
 */
public interface FormElement {

    Class<?> getControlType();

    com.renvaro.forms.controls.FormElement getControl();

    void setControl(com.renvaro.forms.controls.FormElement control, ControlBinding binding);

    void clearControl();

    void show();

    void hide();

    boolean canReceiveFocus();

    void focus();

    boolean isFocused();

    void loadFromXml(Element element);
}
