/*
 * Abstract base for form elements that keeps an element's state in step with the UI control its
 * subclass supplies. prepareControl pushes read-only state and visibility onto that control. Item
 * property notifications are moved to the main thread before they reach onItemPropertyChanged.
 * Focus requests go to the control only when canReceiveFocus allows it and the control is a
 * FormControl.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.structure.ItemLookup;

import java.beans.PropertyChangeEvent;

public abstract class BaseFormElement extends FormElementDataObject implements FormElement {

    protected BaseFormElement(ItemLookup itemLookup) {
        super(itemLookup);
    }

    /**
     * Callers run this before touching the control, so a missing setControl shows up as an
     * IllegalStateException that names the expected control type.
     */
    protected void checkControl() {
        if (getControl() == null) {
            throw new IllegalStateException("Control for form element " + getControlType() + " has not been set");
        }
    }


    @Override
    public abstract Class<?> getControlType();

    @Override
    public abstract com.renvaro.forms.controls.FormElement getControl();

    /**
     * Only the property name is captured, then the handling is posted to the main looper, so
     * onItemPropertyChanged runs later on the UI thread, after this method has returned.
     */
    public final void onPropertyChanged(PropertyChangeEvent event) {
        final String propertyName = event.getPropertyName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onItemPropertyChanged(propertyName);
            }
        });
    }
    /**
     * With the default of false, focus does nothing and isFocused returns false unless a subclass
     * overrides this.
     */
    @Override
    public boolean canReceiveFocus() {
        return false;
    }

    @Override
    public final void focus()
    {
        if(canReceiveFocus())
        {
            checkControl();
            // A control that is not a FormControl is skipped without error.
            if (getControl() instanceof FormControl) {
                ((FormControl) getControl()).focus();
            }
        }
    }

    @Override
    public final boolean isFocused()
    {
        if(canReceiveFocus())
        {
            checkControl();
            if (getControl() instanceof FormControl) {
                return ((FormControl) getControl()).hasFocus();
            }
        }
        return false;
    }

    /**
     * Precondition: a control is attached, because getControl is used without a null check. An
     * element that does not implement IElementWithVisibility is always made visible.
     */
    public void prepareControl() {
        com.renvaro.forms.controls.FormElement control = getControl();
        if (this instanceof IInteractiveElement) {
            control.setReadOnly(((IInteractiveElement) this).isControlReadOnly());
        }
        if (this instanceof IElementWithVisibility) {
            control.setVisible(((IElementWithVisibility) this).isVisible());
        } else {
            control.setVisible(true);
        }
    }

    /**
     * To be overridden by subclasses. This is called whenever a property on this element changes.
     */
    @Override
    protected void onElementPropertyChanged(String propertyName) {
        final com.renvaro.forms.controls.FormElement control = getControl();

        // Setters may run before any control is attached. In that case the new value is only kept
        // on the element and is applied later by prepareControl.
        if (control != null) {
            if (this instanceof IElementWithVisibility) {
                final IElementWithVisibility visibleElement = (IElementWithVisibility) this;

                if ("Visible".equals(propertyName)) {
                    // isVisible is read when the runnable runs, so if several changes are posted
                    // quickly, the control ends up with the latest value.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            control.setVisible(visibleElement.isVisible());
                        }
                    });
                }
            }
        }
    }

}
