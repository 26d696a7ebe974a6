package com.renvaro.forms.formitems;

import com.renvaro.utilities.ObjectHelper;
import com.renvaro.utilities.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.TimeValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.text.DateFormat;

import org.joda.time.d.a;
import org.joda.time.n;
import org.w3c.dom.Element;

public class TimeFormItem extends ValuedFormItem {
	public static final String DefaultValuePropertyName = "DefaultValue";
	public static final String MinValuePropertyName = "MinValue";
	public static final String MaxValuePropertyName = "MaxValue";
	public static final String IsMandatoryPropertyName = "IsMandatory";
	public static final String DisplayName = "Time";
	public static final String FormItemType = "Time";

	private n defaultValue;
	private n minValue;
	private n maxValue;
	private boolean mandatory = false;
	private n value;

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
		if (defaultValue != null && !isValueFormulaDefined())
			value = defaultValue;
	}

	private String formatValue() {
		return value.a(a.a("HH:mm:ss"));
	}

	@Override
	public String toString() {
		return value != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(value.g()) : "";
	}

	@Override
	public void setValue(NamedDataItem dataItem) {
		if (!isValueFormulaDefined()) {
			XmlDataItem value = checkValueType(dataItem);

			if (!StringUtils.isEmpty(value.getValue())) {
				this.setValue(n.a(value.getValue(), a.a("HH:mm:ss")));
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
		this.value = (n)value;
	}

	public n getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(n defaultValue) {
		if (!ObjectHelper.areEqual(defaultValue, this.defaultValue)) {
			this.defaultValue = defaultValue;
			firePropertyChanged(DefaultValuePropertyName);
		}
	}

	public n getMinValue() {
		return minValue;
	}

	public void setMinValue(n minValue) {
		if (!ObjectHelper.areEqual(minValue, this.minValue)) {
			this.minValue = minValue;
			firePropertyChanged(MinValuePropertyName);
		}
	}

	public n getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(n maxValue) {
		if (!ObjectHelper.areEqual(maxValue, this.maxValue)) {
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

	public n getValue() {
		return value;
	}

	public void setValue(n value) {
		if (!ObjectHelper.areEqual(value, this.value)) {
			this.value = value;
			firePropertyChanged(ValuePropertyName);
			notifyValueChanged();
		}

	}

	@Override
	public Class<?> getValueType() {
		return n.class;
	}

	@Override
	protected void applyProperty(String propertyName, String propertyValue) {
		super.applyProperty(propertyName, propertyValue);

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
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "defaultValue", formatTime(this.getDefaultValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "value", formatTime(this.getValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "minValue", formatTime(this.getMinValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "maxValue", formatTime(this.getMaxValue())));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(this.isMandatory())));
		return properties;
	}

	private static String formatTime(n time) {
		return time == null ? "" : time.a(a.a("HH:mm:ss"));
	}

	private static n parseTime(String propertyValue) {
		return StringUtils.isEmpty(propertyValue) ? null : n.a(propertyValue, a.a("HH:mm:ss"));
	}

    @Override
    public FormItem clone() {
    	TimeFormItem copy = (TimeFormItem)super.clone();
    	copy.setDefaultValue(this.getDefaultValue());
    	copy.setValue(this.getValue());
    	copy.setMinValue(this.getMinValue());
    	copy.setMaxValue(this.getMaxValue());
    	copy.setMandatory(this.isMandatory());
    	return copy;
    }

}
