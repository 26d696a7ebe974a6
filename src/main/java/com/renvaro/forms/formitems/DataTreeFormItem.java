/*
 * Form item whose value names a node in a data tree, resolved through a data source registered by
 * name on the container. The source is fetched lazily and, if no handler exists under that name,
 * created and registered for sharing. Setting the value or the source name re-resolves the
 * selected node, whose name is shown by toString and saved as the display value. An empty source
 * name resolves no node at all, and the value starts as null.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.business.forms.datasources.DataTreeSource;
import com.renvaro.forms.formitems.validators.DataTreeValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.w3c.dom.Element;

/**
 * Form item to display a Data Tree
 */
public class DataTreeFormItem extends ValuedFormItem
{
	public static final String FormItemType = "Data Tree";

	public static final String DisplayName = "Data Tree";

	public static final String DataSourceNamePropertyName = "DataSourceName";

	public static final String IsMandatoryPropertyName = "IsMandatory";

	public DataTreeFormItem(String name, ItemLookup container)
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
		return "string";
	}

	@Override
	public void setValue(NamedDataItem item)
	{
		// Loading from data is skipped while a value formula is defined.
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
		// An unresolved node saves a null value; a resolved one writes its name as the display
		// value.
		if (this.selectedNode == null)
			result.setValue(null);
		else
			result.setDisplayValue(this.selectedNode.getName());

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
		return this.selectedNode == null ? "" : this.selectedNode.getName();
	}

	@Override
	protected Validator createValidator()
	{
		return new DataTreeValidator(this);
	}

	private String dataSourceName;

	private DataTreeSource dataSource;

	private DataTreeItem selectedNode;

	private DataTreeItem findNode(String name)
	{
		// Returns null without touching the data source when no source name is set, so no source
		// is created or registered under a null or empty name.
		return StringUtils.isNullOrEmpty(this.dataSourceName) ? null : this.getDataSource().findItem(name);
	}

	public DataTreeSource getDataSource()
	{
		if (this.dataSource == null)
		{
			// The cast assumes the registered handler is a DataTreeSource; otherwise it throws
			// ClassCastException.
			this.dataSource = (DataTreeSource) this.getContainer().getHandler(this.dataSourceName);
			if (this.dataSource == null)
			{
				this.dataSource = new DataTreeSource(this.dataSourceName);
				this.getContainer().registerHandler(this.dataSourceName, this.dataSource);
			}
		}
		return this.dataSource;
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

	/**
	 * Starts as null, so getValue and getValueString return null until a value is set.
	 */
	private String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		// Reference comparison: an equal but distinct string still re-resolves the node and fires
		// events.
		if (value != this.value)
		{
			this.value = value;

			if (StringUtils.isNullOrEmpty(value))
			{
				this.selectedNode = null;
			}
			else
			{
				this.selectedNode = this.findNode(value);
			}

			firePropertyChanged("Value");
			notifyValueChanged();
		}
	}

	public String getDataSourceName()
	{
		return this.dataSourceName;
	}

	public void setDataSourceName(String value)
	{
		if (!ObjectHelper.nullSafeEquals(value, this.dataSourceName))
		{
			this.dataSourceName = value;
			// Clearing the cached source makes the next findNode or getDataSource look up the new
			// name.
			this.dataSource = null;

			// Only a non-empty value is resolved again; that lookup creates and registers the new
			// source if needed.
			if (!StringUtils.isNullOrEmpty(this.value))
			{
				this.selectedNode = this.findNode(this.value);
			}

			firePropertyChanged(DataSourceNamePropertyName);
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

	@Override
	protected void applyProperty(String name, String value)
	{
		super.applyProperty(name, value);
		if (name.equals("value"))
		{
			setValue(value);
		}
		else if (name.equals("dataSourceName"))
		{
			setDataSourceName(value);
		}
		else if (name.equals("isMandatory"))
		{
			setMandatory(Boolean.parseBoolean(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		Element element = super.createPropertiesElement();
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "value", getValue()));
		// Writes the three keys that applyProperty reads back.
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "dataSourceName", getDataSourceName()));
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "isMandatory",
				/* No NLS */Boolean.toString(isMandatory())));
		return element;
	}

	@Override
	public FormItem clone()
	{
		DataTreeFormItem result = (DataTreeFormItem) super.clone();
		// The value is copied before the source name so that the later setDataSourceName can
		// resolve the node from it.
		result.setValue(getValue());
		result.setDataSourceName(getDataSourceName());
		result.setMandatory(isMandatory());
		return result;
	}

}
