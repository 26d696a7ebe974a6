package com.renvaro.forms.events;

import com.renvaro.forms.structure.FormItem;

/**
 * Fed by FormItemValueDispatcher, which passes the event's source and value.
 */
public interface FormItemValueListener {

	/**
	 * Called when the value behind a form item changes.
	 * @param formItem The item whose value changed.
	 * @param value The new value.
	 */
	void onFormItemValueChanged(FormItem formItem, Object value);
}
