package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.business.forms.datasources.DataTreeSource;
import com.renvaro.resources.R;
import com.renvaro.forms.controls.DataTreeControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formitems.DataTreeFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

/** Caption and data-bound tree picker. */
@FormElementType(name = "DataTreePicker")
public class DataTreeValuePickerElement extends DataTreeValuePickerFormElementBase
	implements PropertyChangedListener, FormControlValueListener, FormItemHolder, DataElement
{
	/** The associated item. */
	private DataTreeFormItem item;
	/** The associated control. */
	private DataTreeControl control;
	/** Controls whether property updates should be ignored (typically while processing a value change that originates from the UI).*/
	private boolean updatingValue;
	/** The data source. */
	private DataTreeSource dataSource;

	/**
	 * Instantiate a new DataTreeValuePickerElement.
	 *
	 * @param block The parent block.
	 */
	public DataTreeValuePickerElement(Block block)
	{
		super(block.getContainer());
	}

	/**
	 * Get the data source, caching it locally.
	 */
	private DataTreeSource getDataSource()
	{
		// The source is cached on first use. A "DataSourceName" change clears it, so the next call
		// fetches the new source.
		if (dataSource == null)
		{
			dataSource = item.getDataSource();
		}
		return dataSource;
	}

	// region Control handling

	@Override
	public Class<?> getControlType()
	{
		return DataTreeControl.class;
	}

	@Override
	public LabelControl getControl()
	{
		return control;
	}

	@Override
	public void setControl(FormElement control, ControlBinding binding)
	{
		if (!(control instanceof DataTreeControl))
		{
			throw new IllegalArgumentException("The control is not of the expected type");
		}
		this.control = (DataTreeControl) control;

		prepareControl();
	}

	@Override
	public void prepareControl()
	{
		// This goes through the cached source, so the item must be set before setControl.
		control.setDataSource(getDataSource());
		control.setPickerTitle(getPickerTitle());
		control.setCaptionOnSeparateLine(isCaptionOnSeparateLine());

		// Load the test tree data from a resource.

		control.testUsingResourceData(R.raw.test_treedata);

		super.prepareControl();
	}

	@Override
	public void clearControl()
	{
		// Clean up.

		item.unregisterPropertyChangedListener(this);
		control.removeValueChangedListener(this);

		// The data source is detached before the control reference is dropped.
		control.setDataSource(null);
		control = null;
	}

	@Override
	public void show()
	{
		checkControl();

		// The initial value is set before the value listener is added, so this assignment is not
		// reported back as a user change.
		control.setValue(item.getValue());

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
		if (!(item instanceof DataTreeFormItem))
		{
			throw new IllegalArgumentException("DataTreePickerElement expects a DataTreeFormItem");
		}
		this.item = (DataTreeFormItem) item;
	}

	// endregion

	// region Saving

	@Override
	public void saveValue()
	{
		// Hidden or read-only pickers never write back on save.
		if (isVisible() && !isControlReadOnly())
		{
			setItemValue(control.getValue());
		}
	}

	// endregion

	// region BaseFormElement overrides

	@Override
	protected void onElementPropertyChanged(String propertyName)
	{
		// Only the picker title is handled here; the base handles ReadOnly. The update is posted
		// to the main looper so the control is changed on the main thread.
		if ((control != null) && PickerTitlePropertyName.equals(propertyName))
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					control.setPickerTitle(getPickerTitle());
				}
			});
		}

		super.onElementPropertyChanged(propertyName);
	}

	// endregion

	// region FormControlValueListener implementation

	@Override
	public void onFormControlValueChanged(FormControl control)
	{
		setItemValue(this.control.getValue());
	}

	// endregion

	// region Item synchronisation

	private synchronized void setItemValue(String value)
	{
		// The flag stops the item's "Value" notification from being echoed back into the control
		// while the UI value is stored.
		updatingValue = true;
		item.setValue(value);
		updatingValue = false;
	}

	@Override
	protected void onItemPropertyChanged(String propertyName)
	{
		// Propagate item property changes to the control.

		if ("Value".equals(propertyName))
		{
			if (!updatingValue)
			{
				control.setValue(item.getValue());
			}
		}
		else if ("DataSourceName".equals(propertyName))
		{
			// Clearing the cache makes getDataSource fetch the source from the item again.
			dataSource = null;

			control.setDataSource(getDataSource());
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
