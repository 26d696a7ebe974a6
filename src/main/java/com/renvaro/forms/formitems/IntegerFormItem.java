/*
 * Form item holding an optional Integer value, with an optional default, minimum and maximum and a
 * mandatory flag. Values come from saved data through setValue(NamedDataItem), from code through
 * setValueObject, or from XML properties through applyProperty. Each of these ends in
 * setValue(Integer), which fires the "Value" property change and the value-changed notification
 * only when the value actually changes. When a value formula is defined, neither the default nor
 * saved data is applied. createPropertiesElement writes the properties as strings that
 * parseInteger reads back.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.IntegerValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.w3c.dom.Element;

public class IntegerFormItem extends ValuedFormItem {

	public static final String DisplayName = "Integer";
	public static final String FormItemType = "Integer";

	/**
	 * These names are passed to firePropertyChanged; the XML keys in applyProperty are the
	 * lower-camel forms, such as "defaultValue".
	 */
	public static final String DefaultValuePropertyName = "DefaultValue";
	public static final String MinValuePropertyName = "MinValue";
	public static final String MaxValuePropertyName = "MaxValue";
	public static final String IsMandatoryPropertyName = "IsMandatory";

	private Integer defaultValue;
	private Integer minValue;
	/**
	 * The bounds are stored and persisted here; this class does not compare the value against
	 * them.
	 */
	private Integer maxValue;
	private boolean mandatory;
	private Integer value;

	public IntegerFormItem(String name, ItemLookup parent) {
		super(name, parent);

		this.mandatory = false;
	}

	@Override
	public String getTypeName() {
		return FormItemType;
	}

	@Override
	public String getDisplayTypeName() {
		return DisplayName;
	}

	@Override
	public String getUnderlyingTypeName() {
		return "int";
	}

	/**
	 * The default is copied into the value only if one is set and no formula supplies the value;
	 * otherwise the value is left as it is.
	 */
	@Override
	public void initialiseValue() {
		if (this.defaultValue != null && !this.isValueFormulaDefined()) {
			this.value = this.defaultValue;
		}
	}

	/**
	 * Ignored when a formula defines the value. A blank string leaves the current value unchanged
	 * rather than clearing it, and a non-numeric string makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	@Override
	public void setValue(NamedDataItem value) {
		if (!this.isValueFormulaDefined()) {
			XmlDataItem xmlValue = checkValueType(value);

			if (!StringUtils.isBlank(xmlValue.getValue())) {
				this.setValue(Integer.valueOf(xmlValue.getValue()));
			}
		}
	}

	@Override
	protected String getValueString() {
		return this.value != null ? this.value.toString()
				: "";
	}

	@Override
	protected Validator createValidator() {
		return new IntegerValidator(this);
	}

	@Override
	public Object getValueObject() {
		return getValue();
	}

	/**
	 * The argument must be an Integer or null; any other type fails the cast.
	 */
	@Override
	public void setValueObject(Object value) {
		setValue((Integer) value);
	}

	@Override
	public String toString() {
		return this.value != null ? this.value.toString()
				: "";
	}

	public Integer getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(Integer value) {
		if (!ObjectHelper.nullSafeEquals(value, this.defaultValue)) {
			this.defaultValue = value;
			this.firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public Integer getMinValue() {
		return this.minValue;
	}

	public void setMinValue(Integer value) {
		if (!ObjectHelper.nullSafeEquals(value, this.minValue)) {
			this.minValue = value;
			this.firePropertyChanged(MinValuePropertyName);
		}
	}

	public Integer getMaxValue() {
		return this.maxValue;
	}

	public void setMaxValue(Integer value) {
		if (!ObjectHelper.nullSafeEquals(value, this.maxValue)) {
			this.maxValue = value;
			this.firePropertyChanged(MaxValuePropertyName);
		}
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public void setMandatory(boolean value) {
		if (value != this.mandatory) {
			this.mandatory = value;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	public Integer getValue() {
		return this.value;
	}

	/**
	 * Uses null-safe equality, so setting null over null, or an equal number, fires no events.
	 */
	public void setValue(Integer value) {
		if (!ObjectHelper.nullSafeEquals(value, this.value)) {
			this.value = value;
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}

	@Override
	public Class<?> getValueType() {
		return Integer.class;
	}

	// Element properties
	@Override
	protected void applyProperty(String key, String value) {
		// The base class handles its own keys first. The keys here must match exactly, and the
		// integer ones go through parseInteger, so a blank string clears that property.
		super.applyProperty(key, value);

		if (key.equals("defaultValue")) {
			this.setDefaultValue(parseInteger(value));
		} else if (key.equals("minValue")) {
			this.setMinValue(parseInteger(value));
		} else if (key.equals("maxValue")) {
			this.setMaxValue(parseInteger(value));
		} else if (key.equals("isMandatory")) {
			this.setMandatory(Boolean.parseBoolean(value));
		} else if (key.equals("value")) {
			this.setValue(parseInteger(value));
		}
	}

	/**
	 * Blank text maps to null; anything else must parse as a whole int. Example: "12" gives 12, ""
	 * gives null, and "1.5" throws IllegalArgumentException with the parse error as its cause.
	 */
	private static Integer parseInteger(String value) {
		Integer returnValue;
		if (StringUtils.isBlank(value)) {
			returnValue = null;
		} else {
			try {
				returnValue = Integer.parseInt(value);
			} catch (Exception ex) {
				throw new IllegalArgumentException(
						"Unparseable value " + value, ex);
			}
		}
		return returnValue;
	}

	@Override
	protected Element createPropertiesElement() {
		Element propElement = super.createPropertiesElement();

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(),
						"defaultValue",
						formatInteger(this.getDefaultValue())));
		// The current value is persisted alongside the default, and applyProperty's "value" key
		// restores it.
		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(),
						"value",
						formatInteger(this.getValue())));

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(),
						"minValue",
						formatInteger(this.getMinValue())));
		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(),
						"maxValue",
						formatInteger(this.getMaxValue())));
		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(),
						"isMandatory",
						Boolean.toString(this.isMandatory())));

		return propElement;
	}

	/**
	 * The inverse of parseInteger: null becomes an empty string, which parseInteger reads back as
	 * null.
	 */
	private static String formatInteger(Integer value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Copies the default, value, bounds and flag through the setters, so the clone fires a change
	 * event for each one that differs on it.
	 */
	@Override
	public FormItem clone() {
		IntegerFormItem item = (IntegerFormItem) super.clone();

		item.setDefaultValue(this.getDefaultValue());
		item.setValue(this.getValue());
		item.setMinValue(this.getMinValue());
		item.setMaxValue(this.getMaxValue());
		item.setMandatory(this.isMandatory());

		return item;
	}
}
