package com.renvaro.forms.formelements;

import android.support.v4.app.FragmentActivity;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.forms.controls.DateControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogLevel;

import org.joda.time.DateTime;

/** Element with a date picker. */
@FormElementType(name = "DatePicker")
public class DatePickerElement extends CaptionedFormElementBase
	implements PropertyChangedListener, FormControlValueListener, FormItemHolder, DataElement
{
	/** The associated item. */
	private DateFormItem item;
	/** The associated control. */
	private DateControl control;
	/** Controls whether property updates should be ignored (typically while processing a value change that originates from the UI).*/
	private boolean updatingValue;
	/** Container binding. */
	private ControlBinding containerBinding;

	/**
	 * Instantiate a new DatePickerElement.
	 *
	 * @param block The parent block.
	 */
	public DatePickerElement(Block block)
	{
		super(block.getContainer());
	}

	// region Control handling

	@Override
	public Class<?> getControlType()
	{
		return DateControl.class;
	}

	@Override
	public LabelControl getControl()
	{
		return control;
	}

	@Override
	public void setControl(FormElement control, ControlBinding binding)
	{
		if (!(control instanceof DateControl))
		{
			throw new IllegalArgumentException("The control is not of the expected type");
		}
		this.control = (DateControl) control;
		containerBinding = binding;

		prepareControl();
	}

	@Override
	public void prepareControl()
	{
		// Defaults are set first, so whatever the base preparation applies comes after them.
		control.setDefaults();
		super.prepareControl();
	}

	@Override
	public void clearControl()
	{
		// Clean up listeners ...

		item.unregisterPropertyChangedListener(this);
		control.removeValueChangedListener(this);

		control = null;
	}

	@Override
	public void show()
	{
		checkControl();

		// Set the control's value and register for updates.

		control.setValue(item.getValue());
		// Bounds are applied only when present. A null minimum or maximum leaves the control's
		// current limit in place.
		if (item.getMinValue() != null)
		{
			control.setMinDate(item.getMinValue());
		}
		if (item.getMaxValue() != null)
		{
			control.setMaxDate(item.getMaxValue());
		}

		// Listeners are added after the initial value and bounds are set, so those assignments are
		// not reported back as user changes.
		item.registerPropertyChangedListener(this);
		control.addValueChangedListener(this);

		control.show();
	}

	@Override
	public void hide()
	{
		checkControl();
		control.hide();
	}

	// endregion

	// region FormItemHolder implementation

	@Override
	public FormItem getItem()
	{
		return item;
	}

	@Override
	public void setItem(FormItem item)
	{
		if (!(item instanceof DateFormItem))
		{
			throw new IllegalArgumentException("DatePickerElement expects a DateFormItem");
		}
		this.item = (DateFormItem) item;
	}

	// endregion

	// region Saving

	@Override
	public void saveValue()
	{
		// Hidden or read-only pickers never write back, so a formula-driven date is not
		// overwritten on save.
		if (isVisible() && !isControlReadOnly())
		{
			setItemDate(getSelectedDate());
		}
	}

	// endregion

	// region FormControlValueListener implementation

	private DateTime getSelectedDate()
	{
		return control.getValue();
	}

	@Override
	public void onFormControlValueChanged(FormControl control)
	{
		// A date the item rejects is reported in an alert instead of being thrown back to the
		// control.
		try
		{
			setItemDate(getSelectedDate());
		}
		catch (InvalidValueException ex)
		{
			FragmentActivity tmpActivity =
				control.getFragmentActivity();

			// Without a usable activity no dialog can be shown, so the rejection is only logged.
			if (FragmentUtils.isFragmentUnusable(tmpActivity))
			{
				AppLog.log(LogLevel.Warning,
					"No activity for fragment, so partially aborting operation on " +
						this.getClass().getSimpleName());
			}
			else
			{
				String errorTitle = DialogUtils.getErrorTitle(tmpActivity);
				DialogUtils.showAlertDialog(tmpActivity, ex.getMessage(),
					errorTitle, DialogUtils.AlertStyle.Error);
			}
		}
	}

	// endregion

	// region Item synchronisation

	private synchronized void setItemDate(DateTime value)
	{
		// The flag stops the item's "Value" notification from being echoed back into the control
		// while the selected date is stored.
		updatingValue = true;
		item.setValue(value);
		updatingValue = false;
	}

	@Override
	protected void onItemPropertyChanged(String propertyName)
	{
		if ("Value".equals(propertyName))
		{
			if (!updatingValue)
			{
				control.setValue(item.getValue());
			}
		}
		else if ("MinValue".equals(propertyName))
		{
			// A null minimum leaves the control's earlier minimum in effect; the maximum below
			// follows the same rule.
			if (item.getMinValue() != null)
			{
				control.setMinDate(item.getMinValue());
			}
		}
		else if ("MaxValue".equals(propertyName))
		{
			if (item.getMaxValue() != null)
			{
				control.setMaxDate(item.getMaxValue());
			}
		}
	}

	/**
	 * This is false while no item is set, so the read-only state then rests only on the readOnly
	 * property.
	 */
	@Override
	public boolean isItemValueFormulaDefined()
	{
		// If the item has a formula to calculate its value then its
		// value is always read-only. Check for the presence of one and
		// if found set read-only.

		return (item != null) ?
				item.isValueFormulaDefined()
				: false;
	}

	// endregion
}
