/*
 * Specializes EventDispatcher for form data events by handing each event it delivers to the
 * listener's onFormEvent.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.FormSource;
import com.renvaro.common.DataEvent;
import com.renvaro.common.EventDispatcher;

public class FormEventNotifier extends EventDispatcher<FormEventListener, DataEvent<FormSource>> {

  @Override
  protected void notifyListener(FormEventListener listener, DataEvent<FormSource> event) {
    listener.onFormEvent(event);
  }
}
