/*
 * Base for form items that hold a value; it adds value-change listeners, formula checks and value
 * comparison to FormItem. Subclasses call notifyValueChanged after changing their value, and
 * listeners then receive an event that carries this item and getValueObject. When a formula is
 * defined for the Value property, validate returns null instead of running the base validation.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.Event;
import com.renvaro.forms.events.FormItemValueDispatcher;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.forms.structure.ValueSource;

public abstract class ValuedFormItem extends FormItem implements ValueSource {
	public static final String ValuePropertyName = "Value";

	private FormItemValueDispatcher listeners = new FormItemValueDispatcher();

	protected ValuedFormItem(String name, ItemLookup itemLookup) {
		super(name, itemLookup);
	}

	@Override
	public void registerFormItemValueChangedListener(FormItemValueListener listener) {
		this.listeners.addListener(listener);
	}

	@Override
	public void unregisterFormItemValueChangedListener(FormItemValueListener listener) {
		this.listeners.removeListener(listener);
	}

	protected void notifyValueChanged() {
		// Skips building the event when no listener is registered, so getValueObject is not called
		// for nothing.
		if (this.listeners.hasListeners()) {
			this.listeners.fire(new Event<>(this, this.getValueObject()));
		}
	}

	@Override
	public boolean formItemValueChangedListenerExists(FormItemValueListener listener) {
		return this.listeners.contains(listener);
	}

	public boolean isValueFormulaDefined() {
		return isFormulaDefined(ValuePropertyName);
	}

	@Override
	public TextValue validate() {
		return this.isValueFormulaDefined() ? null : super.validate();
	}

	@Override
	public boolean isValueEqualTo(ValueSource valueSource) {
		Object value = this.getValueObject();
		Object otherValue = valueSource.getValueObject();
		// Null matches only null. Otherwise the other value's equals decides, so two equal
		// LocalTimes match but a LocalTime and its string form do not.
		return value == null ? (otherValue == null) : (otherValue != null && otherValue.equals(value));
	}

	@Override
	public abstract Class<?> getValueType();

	public abstract void setValueObject(Object value);

	@Override
	public abstract Object getValueObject();

}
