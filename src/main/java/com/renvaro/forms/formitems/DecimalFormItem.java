/*
 * Holds a numeric form value as a Double, with optional default, minimum and maximum values and a
 * mandatory flag. The same Double.toString text serves data items, through getValueString and
 * setValue(NamedDataItem), and the saved definition, through createPropertiesElement and
 * applyProperty via parseDecimal. Setters store and notify only on change, setValue(Double) also
 * calls notifyValueChanged, and a defined value formula stops initialiseValue and
 * setValue(NamedDataItem) from changing the value.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.DecimalValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.w3c.dom.Element;

public class DecimalFormItem extends ValuedFormItem
{
	public DecimalFormItem(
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
		return "decimal";
	}

	@Override
	public void initialiseValue()
	{
		/* Only initialise if this item has a default value and doesn't get it's value
		   from a formula. */
		if (this.defaultValue != null
				&& !this.isValueFormulaDefined())
		{
			// Direct field assignment, so no "Value" property change or notifyValueChanged call is
			// raised here.
			this.value = this.defaultValue;
		}
	}

	@Override
	public String toString()
	{
		// Gives the same text as getValueString: 2.5 gives "2.5" and 10000000.0 gives "1.0E7", and
		// Double.valueOf reads both back.
		return this.value != null
			? this.value.toString()
			: "";
	}

	@Override
	public void setValue(final NamedDataItem value)
	{
		if (!this.isValueFormulaDefined())
		{
			/* Only update the value if this item doesn't get it's value from a formula. */
			final XmlDataItem internalValue = checkValueType(value);

			// Null or empty text keeps the current value rather than clearing it.
			if (!StringUtils.isNullOrEmpty(internalValue.getValue()))
			{
				// Non-numeric text throws NumberFormatException straight from Double.valueOf,
				// whereas parseDecimal, used by applyProperty, wraps the failure in a message
				// naming the input.
				this.setValue(Double.valueOf(internalValue.getValue()));
			}
		}
	}

	@Override
	protected String getValueString()
	{
		return this.value != null
			? this.value.toString()
			: "";
	}

	@Override
	protected Validator createValidator()
	{
		return new DecimalValidator(this);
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
		// Only a Double or null is accepted; an Integer or other Number fails the cast with
		// ClassCastException.
		this.setValue((Double)value);
	}

	// endregion

	// region Properties

	public static final String DefaultValuePropertyName = "DefaultValue";

	public Double getDefaultValue()
	{
		return this.defaultValue;
	}

	public void setDefaultValue(final Double defaultValue)
	{
		// Stores and fires only when nullSafeEquals reports a difference; the min, max and
		// mandatory setters follow the same change-only rule.
		if (!ObjectHelper.nullSafeEquals(defaultValue, this.defaultValue))
		{
			this.defaultValue = defaultValue;
			this.firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public static final String MinValuePropertyName = "MinValue";

	public Double getMinValue()
	{
		return this.minValue;
	}

	public void setMinValue(final Double minValue)
	{
		if (!ObjectHelper.nullSafeEquals(minValue, this.minValue))
		{
			this.minValue = minValue;
			this.firePropertyChanged(MinValuePropertyName);
		}
	}

	public static final String MaxValuePropertyName = "MaxValue";

	public Double getMaxValue()
	{
		return this.maxValue;
	}

	public void setMaxValue(final Double maxValue)
	{
		if (!ObjectHelper.nullSafeEquals(maxValue, this.maxValue))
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

	public Double getValue()
	{
		return value;
	}

	public void setValue(final Double value)
	{
		// A change fires "Value" and then notifyValueChanged, so value dependants are told as well
		// as property listeners.
		if (!ObjectHelper.nullSafeEquals(value, this.value))
		{
			this.value = value;
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}

	@Override
	public Class<?> getValueType()
	{
		return Double.class;
	}

	/**
	 * Null means not set, and formatDecimal writes it as an empty string.
	 */
	private Double defaultValue;
	private Double minValue;
	private Double maxValue;
	private Double value;
	private boolean mandatory;

	// endregion

	// region Cloneable

	@Override
	public FormItem clone()
	{
		// Copying through the setters makes the clone raise change events for each field that
		// differs from what super.clone left in it.
		final DecimalFormItem clone = (DecimalFormItem)super.clone();

		clone.setDefaultValue(this.getDefaultValue());
		clone.setValue(this.getValue());
		clone.setMinValue(this.getMinValue());
		clone.setMaxValue(this.getMaxValue());
		clone.setMandatory(this.isMandatory());

		return clone;
	}

	// endregion

	// region Deserialisation & Serialisation

	@Override
	protected void applyProperty(
			final String name,
			final String value)
	{
		// The base class handles its names first; names not matched below are left to it.
		super.applyProperty(name, value);

		if (name.equals("defaultValue"))
		{
			this.setDefaultValue(parseDecimal(value));
		}
		else if (name.equals("minValue"))
		{
			this.setMinValue(parseDecimal(value));
		}
		else if (name.equals("maxValue"))
		{
			this.setMaxValue(parseDecimal(value));
		}
		else if (name.equals("isMandatory"))
		{
			this.setMandatory(Boolean.parseBoolean(value));
		}
		else if (name.equals("value"))
		{
			// Parsing goes through parseDecimal, so bad saved text fails with an
			// IllegalArgumentException that names the text.
			this.setValue(parseDecimal(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		// Appends defaultValue, value, minValue, maxValue and isMandatory after the base
		// properties; null values become empty strings, which parseDecimal turns back into null.
		final Element propertiesElement = super.createPropertiesElement();
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"defaultValue",
						formatDecimal(this.getDefaultValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"value",
						formatDecimal(this.getValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"minValue",
						formatDecimal(this.getMinValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"maxValue",
						formatDecimal(this.getMaxValue())));
		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"isMandatory",
						Boolean.toString(this.isMandatory())));

		return propertiesElement;
	}

	private static Double parseDecimal(final String value)
	{
		Double result = null;

		try
		{
			// Null or empty text gives null with no exception; Double.parseDouble ignores
			// surrounding whitespace and accepts forms such as "1.0E7" and "NaN".
			result = StringUtils.isNullOrEmpty(value)
					? null
					: Double.parseDouble(value);
		}
		catch (Exception exception)
		{
			// Rethrows the failure as IllegalArgumentException with the input in the message, so
			// "abc" gives "Unparseable value abc".
			throw new IllegalArgumentException(
					"Unparseable value " + value,
					exception);
		}

		return result;
	}

	private static String formatDecimal(final Double value)
	{
		// Double.toString output parses back through parseDecimal to the same Double.
		return value == null
				? ""
				: value.toString();
	}

	// endregion

	// region Identifiers

	public static final String FormItemType = "Decimal";

	public static final String DisplayName = "Decimal";

	// endregion
}
