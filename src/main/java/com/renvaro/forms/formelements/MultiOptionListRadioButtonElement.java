package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.MultiOptionListControl;
import com.renvaro.forms.controls.lists.ListItem;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

/**
 * A form element that will bind to a multi option list form item and display it as a list of radio
 * buttons or push buttons that can be used to select one or more items.
 */
@FormElementType(name = "RadioButtons")
public class MultiOptionListRadioButtonElement extends RadioButtonFormElementBase implements
        FormControlValueListener, FormItemValueListener, FormItemHolder, DataElement {

    private MultiOptionListFormItem formItem;
    private MultiOptionListControl control;
    /**
     * True only while onFormControlValueChanged copies the control's selection into the form item.
     */
    private boolean updatingFromControl;
    private ControlBinding controlContext;

    /**
     * Instantiates a new multi option list radio button element.
     *
     * @param dataBlock the model
     */
    public MultiOptionListRadioButtonElement(Block dataBlock) {
        super(dataBlock.getContainer());
    }

    /**
     * Gets the expected control type.
     *
     * @return A type implementing FormControl that can be bound to this form element type.
     */
    @Override
    public Class<?> getControlType() {
        return MultiOptionListControl.class;
    }

    /**
     * Gets the control.
     *
     * @return the control
     */
    @Override
    public LabelControl getControl() {
        return control;
    }

    /**
     * Sets the control.
     *
     * @param control the control
     * @param context the control binding
     */
    @Override
    public void setControl(FormElement control, ControlBinding context) {
        if (!(control instanceof MultiOptionListControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        this.control = (MultiOptionListControl) control;
        this.controlContext = context;

        this.control.setStartOnNewLine(isStartOnNewLine());
        this.control.setColumnCount(getNumberOfColumns());
        // setItem must have bound the form item before this runs, because the control takes its
        // item list from it.
        this.control.setItems(formItem.getItems());
        this.control.setItemColours(getItemColours());
        this.control.setUsingPushButtons(isUsingPushButtons());
        this.control.setLargeButtons(isLargeButtons());
        this.control.setExtraSpacing(isExtraSpacing());

        prepareControl();
    }

    /**
     * Clear the control that was bound with Set control.
     */
    @Override
    public void clearControl() {
        // Both listeners are removed before the control is dropped. Runnables that were already
        // posted find control null and do nothing.
        formItem.unregisterFormItemValueChangedListener(this);
        this.control.removeValueChangedListener(this);
        this.control = null;
    }

    /**
     * Show the element.
     */
    @Override
    public void show() {
        checkControl();
        // The stored selection is copied to the control before the listeners are registered.
        this.control.setSelectedItems(formItem.getSelectedItems());
        this.formItem.registerFormItemValueChangedListener(this);
        this.control.addValueChangedListener(this);
        this.control.show();
    }

    /**
     * Hide the element.
     */
    @Override
    public void hide() {
        checkControl();
        this.control.hide();
    }

    /**
     * The form item that this element is bound to.
     *
     * @return The form item.
     */
    @Override
    public FormItem getItem() {
        return this.formItem;
    }

    /**
     * Binds the specified form item to the element.
     *
     * @param formItem the item
     */
    @Override
    public void setItem(FormItem formItem) {
        if (!(formItem instanceof MultiOptionListFormItem)) {
            throw new IllegalArgumentException(
                    "MultiOptionListRadioButtonElement expects a multi option list form item");
        }
        // Replacing the item here does not move the listener that show registered on the previous
        // item.
        this.formItem = (MultiOptionListFormItem) formItem;
    }

    @Override
    public void saveValue() {

    }

    /**
     * Called when a property changes on the element such as the text of the caption.
     *
     * @param propName - the name of the item that has changed
     */
    @Override
    protected void onElementPropertyChanged(String propName) {
        if (control != null) {
            if ("Colour".equals(propName)) {
                // Colour changes are posted to the main looper. Every other property goes only to
                // the base class.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setForeColor(getColour());
                        }
                    }
                });
            }
        }
        super.onElementPropertyChanged(propName);
    }

    /**
     * Called when the value of the control changes, for instance a control has been clicked and
     * the selected stated of the associated piece of data changed.
     *
     * @param control The control whose value changed.
     */
    @Override
    public void onFormControlValueChanged(FormControl control) {
        // mark the change as coming from the control so the item listener does not echo it back
        updatingFromControl = true;
        // Every control item either adds or removes its text, so the form item ends up mirroring
        // the whole control selection. Items that share a text end with the state of the last one.
        for (ListItem item : this.control.getItems()) {
            if (item.isSelected()) {
                formItem.addSelectedItem(item.getText());
            } else {
                formItem.removeSelectedItem(item.getText());
            }
        }
        // The flag only suppresses item notifications fired synchronously inside the loop above,
        // on this same thread.
        updatingFromControl = false;
    }

    @Override
    public void onFormItemValueChanged(FormItem item, Object newValue) {
        if (!updatingFromControl) // only update UI if not changed from a control
        {
            // Posted because item changes may come from other threads. The control is checked
            // again since clearControl may run first.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (control != null) {
                        control.setSelectedItems(formItem.getSelectedItems());
                    }
                }
            });
        }
    }

    @Override
    public boolean isItemValueFormulaDefined() {
        // Reports false when no item is bound.
        return formItem != null ? formItem.isValueFormulaDefined() : false;
    }
}
