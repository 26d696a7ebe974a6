/*
 * Binds an option-list form item to a radio button group control. setControl copies the layout
 * settings inherited from the radio button base onto the control and loads the item's options.
 * show then pushes the item's value into the control and registers listeners on both sides.
 * Control changes and saveValue write the item through setItemValue, while item changes are posted
 * back to the control on the main thread unless this element made them.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.SingleOptionListControl;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "RadioButtons")
public class OptionsListRadioButtonElement 
	extends RadioButtonFormElementBase
	implements PropertyChangedListener,FormControlValueListener,FormItemValueListener, FormItemHolder, DataElement
{

	private OptionListFormItem optionItem;
	private SingleOptionListControl listControl;
	private ControlBinding controlBinding;
	// Set while this element writes the item itself, so the change is not echoed back to the control
	private boolean suppressValueChange;

	public OptionsListRadioButtonElement(Block block)
	{
		super(block.getContainer());
		
	}

	@Override
	public Class<?> getControlType(){
		return SingleOptionListControl.class; 
	}

	@Override
	public LabelControl getControl()
	{
		return listControl;
	}

	/**
	 * Rejects any control that is not a single-option list; setItem must come first because the
	 * option list is read here.
	 */
	@Override
	public void setControl(FormElement value, ControlBinding binding)
	{
		if(!(value instanceof SingleOptionListControl))
		{
			throw new IllegalArgumentException("The control is not of the expected type");
		}
		this.listControl = (SingleOptionListControl)value;
		this.controlBinding = binding;

        listControl.setStartOnNewLine(isStartOnNewLine());
        listControl.setColumnCount(getNumberOfColumns());
		listControl.setItems(optionItem.getItems());
        listControl.setItemColours(getItemColours());
        listControl.setUsingPushButtons(isUsingPushButtons());
        listControl.setLargeButtons(isLargeButtons());
        listControl.setExtraSpacing(isExtraSpacing());

		prepareControl();
	}
	
	/**
	 * Nulling listControl makes item-change updates, including ones already posted, skip the
	 * control.
	 */
	@Override
	public void clearControl(){
		optionItem.unregisterPropertyChangedListener(this);
		listControl.removeValueChangedListener(this);
		listControl = null;
	}
	

	/**
	 * Sets the value before this element listens to the control, so that assignment cannot reach
	 * onFormControlValueChanged.
	 */
	@Override
	public void show()
	{
		checkControl();
		listControl.setValue(optionItem.getValue());
		optionItem.registerPropertyChangedListener(this);
		optionItem.registerFormItemValueChangedListener(this);
		listControl.addValueChangedListener(this);
		listControl.show();
	}

	@Override
	public void hide()
	{
		checkControl();
		listControl.hide();
	}

	@Override
	public FormItem getItem() {
		return optionItem;
	}

	@Override
	public void setItem(FormItem value)
	{
		if(!(value instanceof OptionListFormItem))
		{
			throw new IllegalArgumentException("OptionListFormItem expects an option list form item");
		}
		optionItem = (OptionListFormItem)value;
	}

	/**
	 * Skips the write when the element is hidden or read-only, which leaves the item's value as it
	 * was.
	 */
	@Override
	public void saveValue()
	{
		if(isVisible() && !isControlReadOnly())
		{
			setItemValue(listControl.getValue());
		}
	}

	@Override
	public void onFormItemValueChanged(FormItem item,Object newValue)
	{
		// The second null check inside the task covers clearControl running between posting and
		// execution.
		if (!suppressValueChange && listControl != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listControl != null) {
                        listControl.setValue(optionItem.getValue());
                    }
                }
            });
        }
	}
	
	/**
	 * The flag is raised only for the duration of setValue, so item notifications raised during it
	 * are not echoed to the control. synchronized stops concurrent writers from clearing it early.
	 */
	private synchronized void setItemValue(String value){
		suppressValueChange = true;
		optionItem.setValue(value);
		suppressValueChange = false;
	}

	@Override
	public void onFormControlValueChanged(FormControl control)
	{
		setItemValue(listControl.getValue());
	}

	/**
	 * Returns false when no item has been set.
	 */
	@Override
	public boolean isItemValueFormulaDefined()
	{
		return optionItem != null ? optionItem.isValueFormulaDefined() : false;
	}
}
