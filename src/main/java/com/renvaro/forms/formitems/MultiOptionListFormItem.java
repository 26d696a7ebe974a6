/*
 * Represents a form field where several entries can be picked from a fixed list of options. It
 * holds both the option list and the current selection as observable string lists. The value is
 * the selection joined with ';'. Setting it from a string splits on ';', trims each part and keeps
 * only parts that are in the option list. Settings come in by name through applyProperty and go
 * back out through createPropertiesElement in the same ';'-terminated form, which clone also uses
 * to rebuild both lists. Selection changes raise a Value property change and a value-changed
 * notification.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.StringUtils;
import com.renvaro.common.ObservableList;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.formitems.validators.MultiOptionListValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.util.List;

import org.w3c.dom.Element;

public class MultiOptionListFormItem extends ValuedFormItem {
	//region Static Fields

	public static final String DisplayName = "Multi Option List";
	public static final String FormItemType = DisplayName;
	public static final String DefaultValuePropertyName = "DefaultValue";
	public static final String ItemsPropertyName = "Items";
	public static final String IsMandatoryPropertyName = "IsMandatory";

	//endregion

	//region Fields

	private ObservableList<String> items = new ObservableList<String>();
	/**
	 * Holds the selection in the order entries were added or parsed; getValue joins it, and
	 * isValidValue admits only entries that are also in items.
	 */
	private ObservableList<String> selectedItems = new ObservableList<String>();
	/**
	 * Used both to split incoming strings and to join the value, while createPropertiesElement and
	 * clone write a literal ';', so the two must stay equal.
	 */
	private String separator = ";";
	private boolean mandatory = false;
	private String defaultValue;

	//endregion

	//region Constructors
	public MultiOptionListFormItem(String name, ItemLookup parent) {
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

	//region Properties

	@Override
	public void initialiseValue() {
		// Only a non-null default is applied, and only when no value formula is set; it goes
		// through setValue(String), so entries not already in items are dropped, which means items
		// must be loaded first.
		if (this.defaultValue != null
				&& !this.isValueFormulaDefined()) {
			this.setValue(this.defaultValue);
		}
	}
	
	@Override
	public void setValue(NamedDataItem value) {
		// While a value formula is defined the incoming data item is ignored.
		if (!this.isValueFormulaDefined())
			this.setValue(checkValueType(value).getValue());
	}

	@Override
	protected String getValueString() {
		return this.getValue();
	}

	@Override
	public String toString() {
		return this.getValue();
	}

	//endregion

	//region Methods

	@Override
	protected com.renvaro.forms.formitems.validators.Validator createValidator() {
		return new MultiOptionListValidator(this);
	}

	/**
	 * Adds without checking the option list, unlike setValue; a duplicate is ignored and fires no
	 * events.
	 */
	public void addSelectedItem(String value) {
		if (!this.selectedItems.contains(value)) {
			this.selectedItems.add(value);
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}
	
	public void removeSelectedItem(String value) {
		if (this.selectedItems.contains(value)) {
			this.selectedItems.remove(value);
			this.firePropertyChanged("Value");
			this.notifyValueChanged();
		}
	}
	
	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<String> getSelectedItems() {
		return this.selectedItems;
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
		// Null-aware comparison: changing the default to null fires a change, and setting null
		// again when it is already null does not.
		if (value == null ? this.defaultValue != null : !value.equals(this.defaultValue)) {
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
		// Example: a selection of [B, C] gives "B;C".
		return StringUtils.join(this.separator, this.selectedItems.toArray(new String[this.selectedItems.size()]));
	}
	
	public void setValue(String value) {
		// Replaces the whole selection and fires Value and value-changed every time, even when the
		// parsed selection equals the old one.
		this.loadItems(value, this.selectedItems, "isValidValueItem");
		this.firePropertyChanged("Value");
		this.notifyValueChanged();
	}

	@Override
	protected void applyProperty(String name, String value) {
		super.applyProperty(name, value);

		// Property names here are lower camel case, unlike the *PropertyName constants used for
		// change events. Because the value rule filters against items, the items property must be
		// applied before value, or every selected entry is discarded.
		if (name.equals("defaultValue"))
			this.setDefaultValue(value);
		else if (name.equals("isMandatory"))
			this.setMandatory(Boolean.parseBoolean(value));
		else if (name.equals("items"))
			this.loadItems(value, this.items, "isValidItem");
		else if (name.equals("value"))
			this.loadItems(value, this.selectedItems, "isValidValueItem");
	}
	
	private boolean isNonEmpty(String item) {
		return item.length() > 0;
	}
	
	private boolean isValidValue(String item) {
		return item.length() > 0 && items.contains(item);
	}
	
	private void loadItems(String itemsValue, ObservableList<String> loadInto, String loadRule) {
		loadInto.clear();
		// split drops trailing empty strings, so the ';' after the last entry written by
		// createPropertiesElement yields no extra part.
		for (String curItem : itemsValue.split(this.separator)) {
			if (curItem != null) {
				curItem = curItem.trim();
				
				// && binds tighter than ||, so this reads as (isValidItem and non-empty) or
				// (isValidValueItem and present in items). Example: with items [A, B, C] and input
				// " B ; X;;C", the parts trim to B, X, empty and C. B and C are kept, X is not an
				// option, and the empty part fails both rules. Any other rule string loads
				// nothing.
				if (loadRule.equals("isValidItem") && this.isNonEmpty(curItem) || loadRule.equals("isValidValueItem") && this.isValidValue(curItem))
					loadInto.add(curItem);
			}
		}
	}

	@Override
	public Class<?> getValueType() {
		return String.class;
	}

	@Override
	protected Element createPropertiesElement() {
		Element element = super.createPropertiesElement();

		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"defaultValue", this.getDefaultValue()));
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"isMandatory", Boolean.toString(this.isMandatory())));
		
		StringBuilder itemsBuilder = new StringBuilder();
		
		// Each entry is followed by ';', so [A, B] becomes "A;B;".
		for (String curItem : this.getItems())
			itemsBuilder.append(curItem + ";");
		
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"items", itemsBuilder.toString()));
		
		StringBuilder selectedItemsBuilder = new StringBuilder();
		
		for (String curItem : this.getSelectedItems())
			selectedItemsBuilder.append(curItem + ";");
		
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"value", selectedItemsBuilder.toString()));
		
		return element;
	}

	@Override
	public FormItem clone() {
		MultiOptionListFormItem clonedItem = (MultiOptionListFormItem) super
				.clone();

		clonedItem.setDefaultValue(this.getDefaultValue());
		clonedItem.setMandatory(this.isMandatory());
		
		StringBuilder itemsBuilder = new StringBuilder();
		
		for (String curItem : this.getItems())
			itemsBuilder.append(curItem + ";");
		
		// Items are reloaded before the selection because the isValidValueItem rule checks against
		// clonedItem.items; reloading also trims entries and drops empty ones.
		clonedItem.loadItems(itemsBuilder.toString(), clonedItem.items, "isValidItem");
		
		StringBuilder selectedItemsBuilder = new StringBuilder();
		
		for (String curItem : this.getSelectedItems())
			selectedItemsBuilder.append(curItem + ";");
		
		clonedItem.loadItems(selectedItemsBuilder.toString(), clonedItem.selectedItems, "isValidValueItem");

		return clonedItem;
	}

	//endregion
}
