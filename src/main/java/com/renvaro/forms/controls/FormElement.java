/*
 * Element contract to initialise, set read-only, hide or set visibility.
 */
package com.renvaro.forms.controls;

public interface FormElement {

    void initialise();
    void setReadOnly(boolean readOnly);
    void hide();
    void setVisible(boolean visible);
}
