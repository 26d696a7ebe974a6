/*
 * Declares the callback that receives form data events carrying a FormSource.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.FormSource;
import com.renvaro.common.DataEvent;

public interface FormEventListener {
  void onFormEvent(DataEvent<FormSource> evt);
}
