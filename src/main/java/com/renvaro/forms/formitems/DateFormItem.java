package com.renvaro.forms.formitems;

import com.renvaro.utilities.ObjectUtilities;
import com.renvaro.utilities.StringUtilities;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.DateFormItemValidator;
import com.renvaro.forms.formitems.validators.FormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.text.DateFormat;

import org.joda.time.c_2;
import org.joda.time.d.a;
import org.w3c.dom.Element;

public class DateFormItem extends ValuedFormItem
{
	public DateFormItem(
			final String id,
			final ItemLookup itemLookup)
	{
		super(id, itemLookup);
	}

	// region FormItem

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
		return "dateTime";
	}

	@Override
	public void initialiseValue()
	{
		/* Only initialise if this item has a default value and doesn't get it's value
		   from a formula. */
		if (this.defaultValue != null
				&& !this.isValueFormulaDefined())
		{
			this.value = this.defaultValue;
		}
	}

	@Override
	public void setValue(final NamedDataItem value)
	{
		if (!this.isValueFormulaDefined())
		{
			/* Only update the value if this item doesn't get it's value from a formula. */
			final XmlDataItem internalValue = getXmlDataItem(value);

			if (!StringUtilities.isNullOrEmpty(internalValue.getValue()))
			{
				if (internalValue.getValue().length() == DateFormItem.DateFormatPattern.length())
				{
					/* The string representation is in the format we expect, so just supply it. */
					this.setValue(c_2.a(internalValue.getValue(), a.a(DateFormatPattern)));
				}
				else
				{
					/* Not expecting any additional data, but do what we can. */
					this.setValue(c_2.a(
							internalValue.getValue().substring(0, DateFormItem.DateFormatPattern.length()),
							a.a(DateFormatPattern)));
				}

			}
		}
	}

	@Override
	protected String getValueString()
	{
		return this.value != null
			? this.value.a(a.a(DateFormatPattern))
			: "";
	}

	@Override
	protected FormItemValidator createValidator()
	{
		return new DateFormItemValidator(this);
	}

	@Override
	public String toString()
	{
		return this.value != null
			? DateFormat.getDateInstance(DateFormat.SHORT).format(this.value.m())
			: "";
	}

	// endregion

	// region ValuedFormItem

	@Override
	public Object getValueObject()
	{
		return this.getValue();
	}

	@Override
	public void setValueObject(final Object value)
	{
		this.setValue((c_2)value);
	}

	// endregion

	// region Properties

	public static final String DefaultValuePropertyName = "DefaultValue";

	public c_2 getDefaultValue()
	{
		return this.defaultValue;
	}

	public void setDefaultValue(final c_2 defaultValue)
	{
		if (!ObjectUtilities.areEqual(defaultValue, this.defaultValue))
		{
			this.defaultValue = defaultValue;
			this.firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public static final String MinValuePropertyName = "MinValue";

	public c_2 getMinValue()
	{
		return this.minValue;
	}

	public void setMinValue(final c_2 minValue)
	{
		if (!ObjectUtilities.areEqual(minValue, this.minValue))
		{
			this.minValue = minValue;
			this.firePropertyChanged(MinValuePropertyName);
		}
	}

	public static final String MaxValuePropertyName = "MaxValue";

	public c_2 getMaxValue()
	{
		return this.maxValue;
	}

	public void setMaxValue(final c_2 maxValue)
	{
		if (!ObjectUtilities.areEqual(maxValue, this.maxValue))
		{
			this.maxValue = maxValue;
			this.firePropertyChanged(MaxValuePropertyName);
		}
	}

	public static final String IsMandatoryPropertyName = "IsMandatory";

	public boolean isMandatory()
	{
		return this.mandatory;
	}

	public void setMandatory(final boolean mandatory)
	{
		if (mandatory != this.mandatory)
		{
			this.mandatory = mandatory;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	public c_2 getValue()
	{
		return value;
	}

	public void setValue(final c_2 value)
	{
		if (!ObjectUtilities.areEqual(value, this.value))
		{
			this.value = value;
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}

	@Override
	public Class<?> getValueType()
	{
		return c_2.class;
	}

	private c_2 defaultValue;
	private c_2 minValue;
	private c_2 maxValue;
	private c_2 value;
	private boolean mandatory;

	// endregion

	// region Cloneable

	@Override
	public FormItem clone()
	{
		final DateFormItem clone = (DateFormItem)super.clone();

		clone.setDefaultValue(this.getDefaultValue());
		clone.setValue(this.getValue());
		clone.setMinValue(this.getMinValue());
		clone.setMaxValue(this.getMaxValue());
		clone.setMandatory(this.isMandatory());

		return clone;
	}

	// endregion

	// region Deserialisation & serialisation

	@Override
	protected void applyProperty(
			final String name,
			final String value)
	{
		super.applyProperty(name, value);

		if (name.equals("defaultValue"))
		{
			this.setDefaultValue(parseDateTime(value));
		}
		else if (name.equals("minValue"))
		{
			this.setMinValue(parseDateTime(value));
		}
		else if (name.equals("maxValue"))
		{
			this.setMaxValue(parseDateTime(value));
		}
		else if (name.equals("isMandatory"))
		{
			this.setMandatory(Boolean.parseBoolean(value));
		}
		else if (name.equals("value"))
		{
			this.setValue(parseDateTime(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		final Element propertiesElement = super.createPropertiesElement();
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"defaultValue",
						formatDateTime(this.getDefaultValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"value",
						formatDateTime(this.getValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"minValue",
						formatDateTime(this.getMinValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"maxValue",
						formatDateTime(this.getMaxValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"isMandatory",
						Boolean.toString(this.isMandatory())));

		return propertiesElement;
	}

	private static String formatDateTime(final c_2 value)
	{
		return value == null
				? ""
				: value.a(a.a(DateTimeFormatPattern));
	}
	
	private static c_2 parseDateTime(final String value)
	{
		return StringUtilities.isNullOrEmpty(value)
				? null
				: c_2.a(value, a.a(DateTimeFormatPattern));
	}
	
	// endregion

	// region Identifiers

	public static final String FormItemType = "Date";

	public static final String DisplayName = "Date";
	
	private static final String DateFormatPattern = "yyyy/MM/dd";
	
	private static final String DateTimeFormatPattern = "MM/dd/yyyy HH:mm:ss";

	// endregion
}
