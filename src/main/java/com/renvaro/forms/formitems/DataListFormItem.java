/*
 * Form item whose value is one entry's value from a named data list, looked up by matching against
 * each list entry's value. The list is resolved lazily from the container's handler registry by
 * data source name; if none is registered, it is created and registered so items naming the same
 * source share it. Changing the value or the data source re-resolves the selected entry, whose key
 * is used as the display value when saving and by toString. cycleValue steps the selection through
 * the list and wraps back to the first entry.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.business.forms.datasources.DataListSource;
import com.renvaro.forms.formitems.validators.DataListValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class DataListFormItem extends ValuedFormItem
{
	public static final String FormItemType = "Data List"; //$NON-NLS-1$

	public static final String DisplayName = "Data List"; //$NON-NLS-1$

	public static final String DataSourcePropertyName = "DataSource"; //$NON-NLS-1$

	public static final String SortOrderPropertyName = "SortOrder"; //$NON-NLS-1$

	public static final String NullItemTextPropertyName = "NullItemText"; //$NON-NLS-1$

	public static final String IsMandatoryPropertyName = "IsMandatory"; //$NON-NLS-1$

	public DataListFormItem(String name, ItemLookup container)
	{
		super(name, container);
	}

	@Override
	public String getTypeName()
	{
		return FormItemType;
	}

	@Override
	public String getDisplayTypeName()
	{
		return DisplayName;
	}

	@Override
	public String getUnderlyingTypeName()
	{
		return "string"; //$NON-NLS-1$
	}

	@Override
	public void setValue(NamedDataItem item)
	{
		// Stored data is ignored while a value formula is defined.
		if (!isValueFormulaDefined())
		{
			XmlDataItem xmlItem = checkValueType(item);
			setValue(xmlItem.getValue());
		}
	}

	@Override
	public NamedDataItem saveValue()
	{
		XmlDataItem result = (XmlDataItem) super.saveValue();
		// No matching entry saves a null value; otherwise the entry's key is written as the
		// display value.
		if (this.selectedItem == null)
			result.setValue(null);
		else
			result.setDisplayValue(this.selectedItem.getKey());

		return result;
	}

	@Override
	protected String getValueString()
	{
		return this.value;
	}

	@Override
	public String toString()
	{
		return this.selectedItem == null ? "" : this.selectedItem.getKey(); //$NON-NLS-1$
	}

	@Override
	protected Validator createValidator()
	{
		return new DataListValidator(this);
	}

	private String dataSource;

	private DataListSource dataList;

	private NameValuePair selectedItem;

	private NameValuePair findItem(String value)
	{
		// Returns null when no list is loaded yet or no entry's value equals the given one; with
		// duplicate values the first match wins.
		if (this.dataList != null)
		{
			for (NameValuePair item : this.dataList.getItems())
			{
				if (item.getValue().equals(value))
					return item;
			}
		}
		return null;
	}

	@Override
	public Object getValueObject()
	{
		return getValue();
	}

	@Override
	public void setValueObject(Object value)
	{
		setValue(value.toString());
	}

	public DataListSource getDataList()
	{
		if (this.dataList == null)
		{
			// The cast assumes any handler registered under this name is a DataListSource; a
			// handler of another type makes it throw ClassCastException.
			this.dataList = (DataListSource) this.getContainer().getHandler(this.dataSource);
			if (this.dataList == null)
			{
				// Registering the new source lets later items naming the same data source reuse
				// this instance.
				this.dataList = new DataListSource(this.dataSource);
				this.getContainer().registerHandler(this.dataSource, this.dataList);
			}
		}
		return this.dataList;
	}

	private String value = ""; //$NON-NLS-1$

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		// Compares by reference, so an equal but distinct string still counts as a change,
		// re-finds the entry and fires events.
		if (value != this.value)
		{
			this.value = value;

			// A null or empty value clears the selection without searching; a value absent from
			// the list also leaves it null.
			if (StringUtils.isNullOrEmpty(value))
			{
				this.selectedItem = null;
			}
			else
			{
				this.selectedItem = findItem(value);
			}

			firePropertyChanged("Value"); //$NON-NLS-1$
			notifyValueChanged();
		}
	}

	public String getDataSource()
	{
		return this.dataSource;
	}

	public void setDataSource(String value)
	{
		// value must be non-null because equals is called on it.
		if (!value.equals(this.dataSource))
		{
			this.dataSource = value;
			// Dropping the cached list forces getDataList to look up the new source instead of
			// reusing the old one.
			this.dataList = null;

			this.dataList = getDataList();
			// Only a non-empty value is matched again against the new list.
			if (!StringUtils.isNullOrEmpty(this.value))
			{
				this.selectedItem = findItem(this.value);
			}

			firePropertyChanged(DataSourcePropertyName);
		}
	}

	private SortOrder sortOrder = SortOrder.None;

	public SortOrder getSortOrder()
	{
		return this.sortOrder;
	}

	public void setSortOrder(SortOrder value)
	{
		if (value != this.sortOrder)
		{
			this.sortOrder = value;
			this.firePropertyChanged(SortOrderPropertyName);
		}
	}

	private String nullItemText = ""; //$NON-NLS-1$

	public String getNullItemText()
	{
		return this.nullItemText;
	}

	public void setNullItemText(String value)
	{
		if (!value.equals(this.nullItemText))
		{
			this.nullItemText = value;
			this.firePropertyChanged(NullItemTextPropertyName);
		}
	}

	private boolean mandatory = false;

	public boolean isMandatory()
	{
		return this.mandatory;
	}

	public void setMandatory(boolean value)
	{
		if (value != this.mandatory)
		{
			this.mandatory = value;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	@Override
	public Class<?> getValueType()
	{
		return String.class;
	}

	public String getId()
	{
		// The qualified name serves as the id; setId ignores its argument.
		return this.getQualifiedName();
	}

	public void setId(String id)
	{
	}

	public List<com.renvaro.forms.structure.NameValuePair> getTranslatableProperties()
	{
		List<com.renvaro.forms.structure.NameValuePair> result = new ArrayList<com.renvaro.forms.structure.NameValuePair>();
		result.add(new com.renvaro.forms.structure.NameValuePair(/* No NLS */"Null Item Text", getNullItemText()));
		return result;
	}

	public void cycleValue()
	{
		String nextValue = findNextValue();
		if (nextValue != null)
		{
			setValue(nextValue);
		}
	}

	// Returns the value after the current one, or the first value when the current one is last or not found
	private String findNextValue()
	{
		// For values A, B, C: current B yields C, and current C or an unknown value yields A. A
		// one-entry list whose only value is current yields null, so cycleValue leaves it
		// unchanged. Reads the dataList field directly, so the list must already be resolved.
		String result = null;
		int i = 0;
		int selected = -1;
		for (NameValuePair item : dataList.getItems())
		{
			if (selected >= 0 && i == selected + 1)
			{
				result = item.getValue();
				break;
			}

			if (getValue().equals(item.getValue()))
			{
				// A match at index 0 skips the else branch, so the first value is the fallback
				// only when it is not the current one.
				selected = i;
			}
			else if (i == 0)
			{
				result = item.getValue();
			}
			i++;
		}
		return result;
	}

	@Override
	protected void applyProperty(String name, String value)
	{
		super.applyProperty(name, value);
		if (name.equals("value")) //$NON-NLS-1$
		{
			setValue(value);
		}
		else if (name.equals("dataSource")) //$NON-NLS-1$
		{
			setDataSource(value);
		}
		else if (name.equals("sortOrder")) //$NON-NLS-1$
		{
			// Unknown sort order names make Enum.valueOf throw IllegalArgumentException.
			setSortOrder(SortOrder.valueOf(value));
		}
		else if (name.equals("nullItemText")) //$NON-NLS-1$
		{
			setNullItemText(value);
		}
		else if (name.equals("isMandatory")) //$NON-NLS-1$
		{
			setMandatory(Boolean.parseBoolean(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		Element element = super.createPropertiesElement();
		// Writes the same five keys that applyProperty reads back.
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "value", getValue())); //$NON-NLS-1$
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "dataSource", getDataSource())); //$NON-NLS-1$
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "sortOrder", /* No NLS */getSortOrder()
				.toString()));
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "nullItemText", getNullItemText())); //$NON-NLS-1$
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "isMandatory", /* No NLS */Boolean
				.toString(isMandatory())));
		return element;
	}

	@Override
	public FormItem clone()
	{
		DataListFormItem result = (DataListFormItem) super.clone();
		// The value is copied before the data source, so setDataSource, when it runs, matches the
		// selection against the copied value.
		result.setValue(getValue());
		result.setDataSource(getDataSource());
		result.setSortOrder(getSortOrder());
		result.setNullItemText(getNullItemText());
		result.setMandatory(isMandatory());
		return result;
	}

	public enum SortOrder
	{
		None, Ascending, Descending;
	}

}
