/*
 * Delivers value events to FormItemValueListener by casting the event source to FormItem, so a
 * source of another type throws ClassCastException.
 */
package com.renvaro.forms.events;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;
import com.renvaro.forms.structure.FormItem;

public class FormItemValueDispatcher extends EventDispatcher<FormItemValueListener, Event<Object>> {

	@Override
	protected void notifyListener(FormItemValueListener listener, Event<Object> event) {
		listener.onFormItemValueChanged((FormItem) event.getSource(), event.getValue());		
	}

}
