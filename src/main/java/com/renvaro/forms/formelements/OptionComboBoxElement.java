/*
 * Binds an option-list form item to a combo box control in both directions. Assigning a control
 * fills it with the item's options plus a leading blank choice before the inherited preparation
 * runs. Control edits reach the item through setItemValue. Item changes are posted back to the
 * control on the main thread, and suppressValueChange stops a write made here from being echoed.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.ArrayList;
import java.util.List;

@FormElementType(name = "Combobox")
public class OptionComboBoxElement
		extends ColumnBreakElement.ComboBoxCommonImpl
		implements PropertyChangedListener,FormControlValueListener, FormItemValueListener
{

	private OptionListFormItem optionItem;
	// Set while this element writes the item itself, so the change is not echoed back to the control
	private boolean suppressValueChange;


	public OptionComboBoxElement(Block block)
	{
		super(block);
	}

	/**
	 * Requires setItem to have been called first, since preparing the control reads the option
	 * list; the binding argument is not stored.
	 */
	@Override
	public void setControl(final FormElement value, ControlBinding controlBinding) {
	    super.assignControl(value);
		prepareControl();
	}

	@Override
	public void prepareControl()
	{
		populateItems();
		super.prepareControl();
	}

	/**
	 * Example: options [A, B] give entries (blank, A, B), and options [blank, A] stay as they are.
	 * An empty list yields one blank entry, and the size check stops get(0) from running on it.
	 */
	private void populateItems()
	{
		List<NameValuePair> items = new ArrayList<>();
		// Offer a blank choice unless the first option is already blank
		if(optionItem.getItems().size() < 1 || !StringUtils.isNullOrEmpty(optionItem.getItems().get(0))){
			items.add(new NameValuePair("",""));
		}
		for(String item : optionItem.getItems()){
			items.add(new NameValuePair(item, item));
		}
		getControl().setItems(items);
	}

	@Override
	public void clearControl() {
		optionItem.unregisterFormItemValueChangedListener(this);
		getControl().removeValueChangedListener(this);
		assignControl(null);
	}



	/**
	 * Synchronized so two writers cannot interleave their setting and clearing of the suppression
	 * flag.
	 */
	@Override
	protected synchronized void setItemValue(String value) {
		suppressValueChange = true;
		optionItem.setValue(value);
		suppressValueChange = false;
	}

    @Override
    protected String getItemValue() {
        return optionItem.getValue();
    }

	@Override
	public FormItem getItem() {
		return optionItem;
	}

	@Override
	public void setItem(FormItem value) {
		if(!(value instanceof OptionListFormItem))
		{
			throw new IllegalArgumentException("OptionComboBoxElement expects a OptionListFormItem");
		}
		optionItem = (OptionListFormItem)value;
	}

    /**
     * The posted task reads the item's value when it runs, not newValue, so the control shows the
     * latest value.
     */
    @Override
    public void onFormItemValueChanged(FormItem item,Object newValue) {
	    if (!suppressValueChange) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getControl().setValue(optionItem.getValue());
                }
            });
        }
    }

	@Override
	public boolean isItemValueFormulaDefined()
	{
		return optionItem != null ? optionItem.isValueFormulaDefined() : false;
	}
}
