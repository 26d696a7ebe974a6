/*
 * Represents a free-text form field with a default value, a mandatory flag and optional minimum
 * and maximum lengths. The value is a plain string; setValue replaces it and announces the change
 * with a Value property change and a value-changed notification. initialiseValue seeds the value
 * from the default unless a value formula supplies it. Settings arrive as strings through
 * applyProperty and are written back by createPropertiesElement in a form applyProperty can read
 * again. clone copies the settings one by one, and validation is delegated to StringValidator.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.formitems.validators.StringValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.w3c.dom.Element;

public class StringFormItem extends ValuedFormItem {
	//region Static Fields

	public static final String DisplayName = "Text";
	/**
	 * The type name differs from the display name "Text".
	 */
	public static final String FormItemType = "String";
	public static final String DefaultValuePropertyName = "DefaultValue";
	public static final String MinLengthPropertyName = "MinLength";
	public static final String MaxLengthPropertyName = "MaxLength";
	public static final String IsMandatoryPropertyName = "IsMandatory";

	//endregion

	//region Fields

	private String value = "";
	private int minLength = 0;
	/**
	 * Null means no maximum is set; otherwise the value is at least 1.
	 */
	private Integer maxLength;
	/**
	 * Starts as "", so initialiseValue sets the value to empty unless a different default is
	 * configured or a value formula is defined.
	 */
	private String defaultValue = "";
	private boolean mandatory = false;

	//endregion

	//region Constructors

	public StringFormItem(String name, ItemLookup parent) {
		super(name, parent);

	}

	//endregion

	//region Properties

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
		return "string";
	}

	//endregion

	@Override
	public void initialiseValue() {
		// Assigns the field directly, so no change events fire during initialisation; skipped when
		// a value formula is defined.
		if (this.defaultValue != null && !this.isValueFormulaDefined())
			this.value = this.defaultValue;
	}

	//region Methods

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public void setValue(NamedDataItem value) {
		// Data items are ignored while a value formula is defined.
		if (!this.isValueFormulaDefined())
			this.setValue(checkValueType(value).getValue());
	}

	@Override
	protected String getValueString() {
		return this.value;
	}

	@Override
	protected Validator createValidator() {
		return new StringValidator(this);
	}

	@Override
	public Object getValueObject() {
		return this.getValue();
	}

	@Override
	public void setValueObject(Object value) {
		this.setValue(value.toString());
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String value) {
		if (!value.equals(this.defaultValue)) {
			this.defaultValue = value;

			this.firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		// A null value throws here; an unchanged value fires no events.
		if (!value.equals(this.value)) {
			this.value = value;
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}

	public int getMinLength() {
		return this.minLength;
	}

	public void setMinLength(int value) {
		if (value != this.minLength) {
			// Zero is the lowest accepted value; a negative one throws before any state changes.
			if (value < 0)
				throw new IllegalArgumentException("MinLength must greater than or equal to zero");

			this.minLength = value;
			this.firePropertyChanged(MinLengthPropertyName);
		}
	}

	public Integer getMaxLength() {
		return this.maxLength;
	}

	public void setMaxLength(Integer value) {
		if (value != this.maxLength) {
			// Null is accepted and clears the limit; any number below 1 throws before any state
			// changes.
			if (value != null && value < 1)
				throw new IllegalArgumentException("MaxLength must greater than zero or not set");

			this.maxLength = value;
			this.firePropertyChanged(MaxLengthPropertyName);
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

	//endregion

	//region Properties
	
	@Override
	public Class<?> getValueType() {
		return String.class;
	}
	
	//endregion

	//region Overridden Members

	@Override
	protected void applyProperty(String name, String value) {
		super.applyProperty(name, value);

		// An empty minLength becomes 0 and an empty maxLength becomes null, matching how
		// createPropertiesElement writes them. Non-numeric text makes parseInt or valueOf throw
		// NumberFormatException.
		if (name.equals("defaultValue"))
			this.setDefaultValue(value);
		else if (name.equals("value"))
			this.setValue(value);
		else if (name.equals("minLength"))
			this.setMinLength(StringUtils.isNullOrEmpty(value) ? 0 : Integer.parseInt(value));
		else if (name.equals("maxLength"))
			this.setMaxLength(StringUtils.isNullOrEmpty(value) ? null : Integer.valueOf(value));
		else if (name.equals("isMandatory"))
			this.setMandatory(Boolean.parseBoolean(value));
	}

	@Override
	protected Element createPropertiesElement() {
		Element element = super.createPropertiesElement();

		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"defaultValue", this.getDefaultValue()));
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"value", this.getValue()));
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"minLength", Integer.toString(this.getMinLength())));
		// A missing maximum is written as an empty string, which applyProperty reads back as null.
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"maxLength", this.getMaxLength() != null ? this.getMaxLength()
						.toString() : ""));
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"isMandatory", Boolean.toString(this.isMandatory())));

		return element;
	}

	@Override
	public FormItem clone() {
		StringFormItem clonedItem = (StringFormItem) super.clone();

		clonedItem.setDefaultValue(this.getDefaultValue());
		clonedItem.setValue(this.getValue());
		clonedItem.setMinLength(this.getMinLength());
		clonedItem.setMaxLength(this.getMaxLength());
		clonedItem.setMandatory(this.isMandatory());

		return clonedItem;
	}

	//endregion
}
