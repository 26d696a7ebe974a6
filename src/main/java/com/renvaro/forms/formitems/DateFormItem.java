/*
 * Holds a date-only form value as a Joda DateTime, with optional default, minimum and maximum
 * dates and a mandatory flag, and converts it between three text forms. Data items exchanged with
 * the form carry "yyyy/MM/dd" text through setValue(NamedDataItem) and getValueString. The saved
 * definition carries "MM/dd/yyyy HH:mm:ss" text through applyProperty and createPropertiesElement.
 * toString gives a locale short date for display. Each property setter stores and notifies only on
 * a real change, and setValue(DateTime) also calls notifyValueChanged; a defined value formula
 * stops initialiseValue and setValue(NamedDataItem) from touching the value.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.DateValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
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
		// Shares "dateTime" with DateTimeFormItem; the value is a full DateTime, and only the text
		// patterns used below drop the time of day.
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
			// Assigns the field directly instead of calling setValue(DateTime), so no "Value"
			// property change and no notifyValueChanged call is raised here.
			this.value = this.defaultValue;
		}
	}

	@Override
	public void setValue(final NamedDataItem value)
	{
		if (!this.isValueFormulaDefined())
		{
			/* Only update the value if this item doesn't get it's value from a formula. */
			final XmlDataItem internalValue = checkValueType(value);

			// Null or empty text leaves the current value unchanged rather than clearing it.
			if (!StringUtils.isNullOrEmpty(internalValue.getValue()))
			{
				// DateFormatPattern is ten characters long, so ten-character text such as
				// getValueString produces is parsed as it is. Longer text is cut to its first ten
				// characters, so a 19-character "yyyy/MM/dd HH:mm:ss" string keeps only its date
				// part and parses to the start of that day. Text that does not fit the pattern
				// makes DateTime.parse throw IllegalArgumentException.
				if (internalValue.getValue().length() == DateFormItem.DateFormatPattern.length())
				{
					/* The string representation is in the format we expect, so just supply it. */
					this.setValue(DateTime.parse(internalValue.getValue(), DateTimeFormat.forPattern(DateFormatPattern)));
				}
				else
				{
					/* Not expecting any additional data, but do what we can. */
					this.setValue(DateTime.parse(
							internalValue.getValue().substring(0, DateFormItem.DateFormatPattern.length()),
							DateTimeFormat.forPattern(DateFormatPattern)));
				}

			}
		}
	}

	@Override
	protected String getValueString()
	{
		// Emits the same "yyyy/MM/dd" form that setValue(NamedDataItem) reads, so any time of day
		// in the value is dropped; a null value gives an empty string, which that setter ignores.
		return this.value != null
			? this.value.toString(DateTimeFormat.forPattern(DateFormatPattern))
			: "";
	}

	@Override
	protected Validator createValidator()
	{
		return new DateValidator(this);
	}

	@Override
	public String toString()
	{
		// Uses the JVM default locale's short date style, so the text varies by locale; no method
		// here parses it back.
		return this.value != null
			? DateFormat.getDateInstance(DateFormat.SHORT).format(this.value.toDate())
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
		// A non-DateTime argument fails the cast with ClassCastException, while null passes
		// through and clears the value.
		this.setValue((DateTime)value);
	}

	// endregion

	// region Properties

	public static final String DefaultValuePropertyName = "DefaultValue";

	public DateTime getDefaultValue()
	{
		return this.defaultValue;
	}

	public void setDefaultValue(final DateTime defaultValue)
	{
		// Stores and fires DefaultValuePropertyName only when nullSafeEquals reports a difference,
		// so setting the current value again raises no event; the min, max and mandatory setters
		// follow the same rule.
		if (!ObjectHelper.nullSafeEquals(defaultValue, this.defaultValue))
		{
			this.defaultValue = defaultValue;
			this.firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public static final String MinValuePropertyName = "MinValue";

	public DateTime getMinValue()
	{
		return this.minValue;
	}

	public void setMinValue(final DateTime minValue)
	{
		if (!ObjectHelper.nullSafeEquals(minValue, this.minValue))
		{
			this.minValue = minValue;
			this.firePropertyChanged(MinValuePropertyName);
		}
	}

	public static final String MaxValuePropertyName = "MaxValue";

	public DateTime getMaxValue()
	{
		return this.maxValue;
	}

	public void setMaxValue(final DateTime maxValue)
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

	public DateTime getValue()
	{
		return value;
	}

	public void setValue(final DateTime value)
	{
		// Unlike the other setters, a change here fires "Value" and then calls notifyValueChanged,
		// so both property listeners and value dependants hear of it.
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
		return DateTime.class;
	}

	/**
	 * Any of these may be null, meaning not set; formatDateTime writes null as an empty string.
	 */
	private DateTime defaultValue;
	private DateTime minValue;
	private DateTime maxValue;
	private DateTime value;
	private boolean mandatory;

	// endregion

	// region Cloneable

	@Override
	public FormItem clone()
	{
		// Fields are copied through the public setters, so the clone raises change events for each
		// value that differs from what super.clone left in it. DateTime instances are immutable,
		// so the clone and the original can share them without either affecting the other.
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
		// The base class sees every property name first; names not matched below are left to it.
		super.applyProperty(name, value);

		// Saved property names are lower camel case ("defaultValue"), distinct from the
		// capitalised names fired to listeners ("DefaultValue").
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
			// The stored value is read in the "MM/dd/yyyy HH:mm:ss" form that
			// createPropertiesElement writes, not the "yyyy/MM/dd" form used for data items.
			this.setValue(parseDateTime(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		// Appends defaultValue, value, minValue, maxValue and isMandatory after the base class's
		// own properties; null dates become empty strings, which parseDateTime turns back into
		// null.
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

	private static String formatDateTime(final DateTime value)
	{
		// Unlike getValueString, keeps hours, minutes and seconds, so a saved value or bound keeps
		// any time of day it carries.
		return value == null
				? ""
				: value.toString(DateTimeFormat.forPattern(DateTimeFormatPattern));
	}
	
	private static DateTime parseDateTime(final String value)
	{
		// Null or empty text gives null; other text that does not match the pattern makes
		// DateTime.parse throw IllegalArgumentException.
		return StringUtils.isNullOrEmpty(value)
				? null
				: DateTime.parse(value, DateTimeFormat.forPattern(DateTimeFormatPattern));
	}
	
	// endregion

	// region Identifiers

	public static final String FormItemType = "Date";

	public static final String DisplayName = "Date";
	
	/**
	 * setValue(NamedDataItem) uses the length of this pattern, ten, to decide whether to truncate
	 * incoming text.
	 */
	private static final String DateFormatPattern = "yyyy/MM/dd";
	
	private static final String DateTimeFormatPattern = "MM/dd/yyyy HH:mm:ss";

	// endregion
}
