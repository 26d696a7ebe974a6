package com.renvaro.forms.formelements;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.controls.ComboBoxControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.formitems.helpers.DataListSorter;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.ArrayList;
import java.util.List;

/** Data-bound selection box. */
@FormElementType(name = "Combobox")
public class DataBoundComboBoxElement extends ColumnBreakElement.ComboBoxCommonImpl
	implements PropertyChangedListener, FormControlValueListener, FormItemHolder, DataElement
{
	/** The underlying form item holding the data. */
	private DataListFormItem dataItem;
	/** Controls whether property updates should be ignored (typically while processing a value change that
	 * originates from the UI).*/
	private boolean updatingValue;
	/** Container binding. */
	private ControlBinding containerBinding;
	/** The list of items to present in the control. */
	private List<NameValuePair> items;

	/**
	 * Instantiate a new DataBoundComboBoxElement.
	 *
	 * @param block The parent block.
	 */
	public DataBoundComboBoxElement(Block block)
	{
		super(block);
	}

	/**
	 * Builds the items to be presented by the combo box.
	 */
	private List<NameValuePair> buildItems()
	{
		// Build the list of items once and cache it.

		if (items == null)
		{
			// The items are copied into a new list, so sorting and inserting the null entry leave
			// the data list's own list untouched.
			items = new ArrayList<NameValuePair>(dataItem.getDataList().getItems());

			// Sort the items.

			if (dataItem.getSortOrder() != DataListFormItem.SortOrder.None)
			{
				DataListSorter.sort(items, dataItem.getSortOrder());
			}

			// The empty-valued null entry is inserted at index 0 after sorting, so it always stays
			// first. For example, sorted [B, C] with the text "None" gives [None, B, C].
			if (!StringUtils.isNullOrEmpty(dataItem.getNullItemText()))
			{
				String nullItemText =
					ValueResolver.resolve(getRootItem(),
						getId(), "Null Item Text", dataItem.getNullItemText());
				items.add(0, new NameValuePair(nullItemText, ""));
			}
		}

		return items;
	}

	// region Control handling

	@Override
	public void setControl(FormElement control, ControlBinding binding)
	{
		// assignControl checks the type. buildItems reads dataItem, so setItem must run before
		// setControl.
		super.assignControl(control);

		containerBinding = binding;
		getControl().setItems(buildItems());

		prepareControl();
	}

	@Override
	public void clearControl()
	{
		// Clean up listeners ...

		dataItem.unregisterPropertyChangedListener(this);
		getControl().removeValueChangedListener(this);

		assignControl(null);
	}

	// endregion

	// region FormItemHolder implementation

	@Override
	public FormItem getItem()
	{
		return dataItem;
	}

	@Override
	public void setItem(FormItem item)
	{
		if (!(item instanceof DataListFormItem))
		{
			throw new IllegalArgumentException("DataBoundComboBoxElement expects a DataListFormItem");
		}
		dataItem = (DataListFormItem) item;
	}

	// endregion

	// region ComboBoxCommonImpl implementation

	@Override
	protected synchronized void setItemValue(String value)
	{
		// The flag stops the "Value" change raised by dataItem.setValue from being pushed back
		// into the control. Because the method is synchronized, a second call cannot reset the
		// flag while the first is still running.
		updatingValue = true;
		dataItem.setValue(value);
		updatingValue = false;
	}

	@Override
	protected void onItemPropertyChanged(String propertyName)
	{
		// Propagate item property changes to the control.

		ComboBoxControl control = getControl();
		if ("Value".equals(propertyName))
		{
			if (!updatingValue)
			{
				control.setValue(dataItem.getValue());
			}
		}
		else if ("DataSource".equals(propertyName) || "NullItemText".equals(propertyName))
		{
			// Force a rebuild of the items.

			items = null;
			control.setItems(buildItems());
		}
		else if ("SortOrder".equals(propertyName))
		{
			DataListSorter.sort(items, dataItem.getSortOrder());
		}
	}

	@Override
	protected String getItemValue()
	{
		return dataItem.getValue();
	}

	/**
	 * This is false while no item is set, so the read-only state then depends only on the readOnly
	 * property.
	 */
	@Override
	public boolean isItemValueFormulaDefined()
	{
		// If the item has a formula to calculate its value then its
		// value is always read-only. Check for the presence of one and
		// if found set read-only.

		return (dataItem != null) ?
				dataItem.isValueFormulaDefined()
				: false;
	}

	// endregion
}
