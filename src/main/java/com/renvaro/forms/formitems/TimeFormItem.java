/*
 * Form item that holds a time of day as a Joda LocalTime, along with a default, a minimum, a
 * maximum and a mandatory flag. Times cross every text boundary in 24-hour "HH:mm:ss" form:
 * setValue(NamedDataItem) and applyProperty parse that form, and getValueString and
 * createPropertiesElement write it. toString instead uses the JVM's short locale time format for
 * display. Both initialiseValue and setValue(NamedDataItem) do nothing while a value formula is
 * defined. Each setter fires a property-change event only on a real change, and
 * setValue(LocalTime) also notifies value listeners.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.TimeValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.text.DateFormat;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.LocalTime;
import org.w3c.dom.Element;

public class TimeFormItem extends ValuedFormItem {
	public static final String DefaultValuePropertyName = "DefaultValue";
	public static final String MinValuePropertyName = "MinValue";
	public static final String MaxValuePropertyName = "MaxValue";
	public static final String IsMandatoryPropertyName = "IsMandatory";
	public static final String DisplayName = "Time";
	public static final String FormItemType = "Time";

	private LocalTime defaultValue;
	/**
	 * Null means no bound is set, and formatTime writes it as an empty attribute.
	 */
	private LocalTime minValue;
	private LocalTime maxValue;
	private boolean mandatory = false;
	private LocalTime value;

	public TimeFormItem(String name, ItemLookup itemLookup) {
		super(name, itemLookup);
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
		return "time";
	}

	@Override
	public void initialiseValue() {
		// A value formula takes precedence, so the default is skipped when one exists. The field
		// is assigned directly, so no change event fires.
		if (defaultValue != null && !isValueFormulaDefined())
			value = defaultValue;
	}

	private String formatValue() {
		// For example, 2:05:09 PM is written as 14:05:09. Callers check that value is non-null
		// first.
		return value.toString(DateTimeFormat.forPattern("HH:mm:ss"));
	}

	@Override
	public String toString() {
		// Attaches today's date because java.text.DateFormat formats Date objects, not bare times.
		// The output follows the default locale.
		return value != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(value.toDateTimeToday().toDate()) : "";
	}

	@Override
	public void setValue(NamedDataItem dataItem) {
		if (!isValueFormulaDefined()) {
			XmlDataItem value = checkValueType(dataItem);

			// Null or empty text leaves the current value unchanged rather than clearing it. Text
			// that does not match HH:mm:ss makes LocalTime.parse throw IllegalArgumentException.
			if (!StringUtils.isNullOrEmpty(value.getValue())) {
				this.setValue(LocalTime.parse(value.getValue(), DateTimeFormat.forPattern("HH:mm:ss")));
			}
		}
	}

	@Override
	protected String getValueString() {
		return value != null ? formatValue() : "";
	}

	@Override
	protected Validator createValidator() {
		return new TimeValidator(this);
	}

	@Override
	public Object getValueObject() {
		return value;
	}

	@Override
	public void setValueObject(Object value) {
		// Assigns the field directly, so unlike setValue(LocalTime) no events fire. An argument
		// that is not a LocalTime throws ClassCastException.
		this.value = (LocalTime)value;
	}

	public LocalTime getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(LocalTime defaultValue) {
		if (!ObjectHelper.nullSafeEquals(defaultValue, this.defaultValue)) {
			this.defaultValue = defaultValue;
			firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public LocalTime getMinValue() {
		return minValue;
	}

	public void setMinValue(LocalTime minValue) {
		if (!ObjectHelper.nullSafeEquals(minValue, this.minValue)) {
			this.minValue = minValue;
			firePropertyChanged(MinValuePropertyName);
		}
	}

	public LocalTime getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(LocalTime maxValue) {
		if (!ObjectHelper.nullSafeEquals(maxValue, this.maxValue)) {
			this.maxValue = maxValue;
			firePropertyChanged(MaxValuePropertyName);
		}
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		if (mandatory != this.mandatory) {
			this.mandatory = mandatory;
			firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	public LocalTime getValue() {
		return value;
	}

	public void setValue(LocalTime value) {
		// Fires the Value property change first and then notifies value listeners, which receive
		// the new LocalTime through getValueObject.
		if (!ObjectHelper.nullSafeEquals(value, this.value)) {
			this.value = value;
			firePropertyChanged(ValuePropertyName);
			notifyValueChanged();
		}

	}

	@Override
	public Class<?> getValueType() {
		return LocalTime.class;
	}

	@Override
	protected void applyProperty(String propertyName, String propertyValue) {
		super.applyProperty(propertyName, propertyValue);

		// parseTime turns empty text into null, so an empty property clears that setting. "value"
		// goes through setValue, so listeners are notified.
		if (propertyName.equals("defaultValue")) {
			this.setDefaultValue(parseTime(propertyValue));
		} else if (propertyName.equals("minValue")) {
			this.setMinValue(parseTime(propertyValue));
		} else if (propertyName.equals("maxValue")) {
			this.setMaxValue(parseTime(propertyValue));
		} else if (propertyName.equals("isMandatory")) {
			this.setMandatory(Boolean.parseBoolean(propertyValue));
		} else if (propertyName.equals("value")) {
			this.setValue(parseTime(propertyValue));
		}
	}

	@Override
	protected Element createPropertiesElement() {
		Element properties = super.createPropertiesElement();
		// Null settings are written as empty strings, which parseTime reads back as null, so these
		// properties survive a save and reload.
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "defaultValue", formatTime(this.getDefaultValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "value", formatTime(this.getValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "minValue", formatTime(this.getMinValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "maxValue", formatTime(this.getMaxValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(this.isMandatory())));
		return properties;
	}

	private static String formatTime(LocalTime time) {
		return time == null ? "" : time.toString(DateTimeFormat.forPattern("HH:mm:ss"));
	}

	private static LocalTime parseTime(String propertyValue) {
		return StringUtils.isNullOrEmpty(propertyValue) ? null : LocalTime.parse(propertyValue, DateTimeFormat.forPattern("HH:mm:ss"));
	}

    @Override
    public FormItem clone() {
    	TimeFormItem copy = (TimeFormItem)super.clone();
    	// Each setting is copied through its setter, so a setting already equal on the copy fires
    	// no event.
    	copy.setDefaultValue(this.getDefaultValue());
    	copy.setValue(this.getValue());
    	copy.setMinValue(this.getMinValue());
    	copy.setMaxValue(this.getMaxValue());
    	copy.setMandatory(this.isMandatory());
    	return copy;
    }

}
