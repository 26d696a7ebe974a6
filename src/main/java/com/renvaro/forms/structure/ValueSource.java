/*
 * Exposes a value object and its type, equality against another source, and registration of
 * value-change listeners.
 */
package com.renvaro.forms.structure;

import com.renvaro.forms.events.FormItemValueListener;

public interface ValueSource {

	boolean isValueEqualTo(ValueSource x);

	Object getValueObject();
	
	Class getValueType();
	
	void registerFormItemValueChangedListener(FormItemValueListener x);

	boolean formItemValueChangedListenerExists(FormItemValueListener x);

	void unregisterFormItemValueChangedListener(FormItemValueListener x);
}
