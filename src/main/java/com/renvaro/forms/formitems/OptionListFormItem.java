/*
 * Represents a single-choice form field whose value must be one of an ordered list of string
 * options. Options arrive as a ';'-separated string through applyProperty or clone and are written
 * the same way by createPropertiesElement. The value is a plain string that setValue resets to
 * empty when it is not among the options. Incoming data items with unknown values are logged and
 * ignored. cycleValue steps the value through the options in order, wrapping to the first.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObservableList;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.logging.AppLog;
import com.renvaro.forms.formitems.validators.OptionListValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.services.logging.LogLevel;

import java.util.List;

import org.w3c.dom.Element;

public class OptionListFormItem extends ValuedFormItem {
	//region Static Fields

	public static final String DisplayName = "Option List";
	public static final String FormItemType = DisplayName;
	public static final String DefaultValuePropertyName = "DefaultValue";
	public static final String ItemsPropertyName = "Items";
	public static final String IsMandatoryPropertyName = "IsMandatory";

	//endregion

	//region Fields

	private ObservableList<String> items = new ObservableList<String>();
	private String separator = ";";
	private boolean mandatory = false;
	private String defaultValue;
	/**
	 * The empty string means no option is chosen; setValue stores it when given a value that is
	 * not in items.
	 */
	private String value = "";

	//endregion

	//region Constructors
	public OptionListFormItem(String name, ItemLookup parent) {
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

	//region Methods

	@Override
	public void initialiseValue() {
		// Copies the default straight into the field, so no change events fire and the default is
		// not checked against items.
		if (this.defaultValue != null && !this.isValueFormulaDefined())
			this.value = this.defaultValue;
	}
	
	@Override
	public void setValue(NamedDataItem value) {
		if (!this.isValueFormulaDefined()) {
			XmlDataItem sourceItem = checkValueType(value);
			
			// A null or empty source value leaves the current value untouched; a value outside
			// items is logged and ignored rather than cleared.
			if (!StringUtils.isNullOrEmpty(sourceItem.getValue()))
				if (this.items.contains(sourceItem.getValue()))
					this.setValue(sourceItem.getValue());
				else
					AppLog.log(LogLevel.Error, "Can't set the value " + sourceItem.getValue() + " on option list " + getName() + " because it doesn't contain any such item - ignoring this request");
		}
	}

	@Override
	public String getValueString() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.value;
	}

	//endregion

	//region Properties

	@Override
	protected com.renvaro.forms.formitems.validators.Validator createValidator() {
		return new OptionListValidator(this);
	}

	@Override
	public Object getValueObject() {
		return this.value;
	}

	@Override
	public void setValueObject(Object value) {
		// Assigns directly, bypassing both the items check and the change events of
		// setValue(String).
		this.value = value.toString();
	}
	
	public void cycleValue() {
		// With no options there is nothing to move to, and nextValue would fail on items.get(0).
		if (this.items.size() == 0)
			return;
		
		// The new value is assigned directly, so no Value change or value-changed notification is
		// raised.
		String nextItem = this.nextValue();
		
		// Try and work out the next item. If we can set it, great. Otherwise just bail out.
		if (nextItem != null)
			this.value = nextItem;
	}
	
	private String nextValue() {
		// indexOf gives -1 for a value not in the list, including the empty value, so the next
		// position is 0. Example with [Red, Green, Blue]: Green is at 1, so the position is 2 and
		// Blue is returned; Blue is at 2, so the position is 3, which is not below the size 3, and
		// it wraps to Red.
		int currentPosition = this.items.indexOf(this.value) + 1;
		
		return currentPosition >= this.items.size() ? this.items.get(0) : this.items.get(currentPosition);
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String value) {
		// value must not be null; clone checks for null before calling this.
		if (!value.equals(this.defaultValue)) {
			this.defaultValue = value;
			this.firePropertyChanged(DefaultValuePropertyName);
		}
	}
	
	public ObservableList<String> getItems() {
		return this.items;
	}

	public void setItems(ObservableList<String> value) {
		if (!value.equals(this.items)) {
			this.items = value;
			this.firePropertyChanged(ItemsPropertyName);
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
	
	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		// Returns early only when the requested value equals the stored one; a value not in items
		// is stored as the empty string. value must not be null.
		if (!value.equals(this.value)) {
			this.value = this.items.contains(value) ? value : "";
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}

	@Override
	protected void applyProperty(String name, String value) {
		super.applyProperty(name, value);

		// setValue checks membership in items, so items must be applied before value for a stored
		// value to survive.
		if (name.equals("defaultValue"))
			this.setDefaultValue(value);
		else if (name.equals("value"))
			this.setValue(value);
		else if (name.equals("isMandatory"))
			this.setMandatory(Boolean.parseBoolean(value));
		else if (name.equals("items"))
			this.setItems(this.parseItems(value));
	}
	
	private ObservableList<String> parseItems(String propertyValue) {
		// Fills this item's own list in place and returns that same list, so the setItems call
		// that follows sees an equal list and fires no Items change. Parts are not trimmed, and
		// empty parts are skipped.
		this.items.clear();
		for (String curItem : propertyValue.split(this.separator))
			if (!StringUtils.isNullOrEmpty(curItem))
				this.items.add(curItem);
		
		return this.items;
	}

	@Override
	public Class<?> getValueType() {
		return String.class;
	}
	
	/**
	 * Returns the same list as getItems.
	 */
	public List<String> getValues() {
		return this.items;
	}

	@Override
	protected Element createPropertiesElement() {
		Element element = super.createPropertiesElement();

		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"defaultValue", this.getDefaultValue()));
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"isMandatory", Boolean.toString(this.isMandatory())));
		
		StringBuilder itemsBuilder = new StringBuilder();
		
		for (String curItem : this.getItems())
			itemsBuilder.append(curItem + ";");
		
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"items", itemsBuilder.toString()));
		
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"value", this.getValue()));
		
		return element;
	}

	@Override
	public FormItem clone() {
		OptionListFormItem clonedItem = (OptionListFormItem) super
				.clone();

		// Guarded because setDefaultValue dereferences its argument.
		if (this.getDefaultValue() != null)
			clonedItem.setDefaultValue(this.getDefaultValue());
		clonedItem.setMandatory(this.isMandatory());
		
		StringBuilder itemsBuilder = new StringBuilder();
		
		for (String curItem : this.getItems())
			itemsBuilder.append(curItem + ";");
		
		// parseItems is called on the clone, so it fills clonedItem.items; the value is set
		// afterwards so that its membership check sees the copied options.
		clonedItem.setItems(clonedItem.parseItems(itemsBuilder.toString()));
		clonedItem.setValue(this.getValue());

		return clonedItem;
	}

	//endregion
}
