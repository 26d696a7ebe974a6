/*
 * Binds a TimeFormItem to a TimeControl and keeps the two in step. setControl stores the control
 * and prepares it with defaults, any positive time increment and the element's visibility. show
 * applies the item's bounds, rebuilds the list of times, loads the value, and registers for item
 * property changes and control value changes; clearControl removes those registrations. A picked
 * time is written to the item through storeControlValue, which sets a flag so that a Value change
 * arriving during the write is not copied back. An InvalidValueException from that write is shown
 * as an error dialog, or only logged when no usable activity exists.
 */
package com.renvaro.forms.formelements;

import android.support.v4.app.FragmentActivity;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.TimeControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogLevel;

import org.joda.time.LocalTime;

/**
 * Represents a time picker control MUST have a @TimeFormItem attached.
 */
@FormElementType(name = "TimePicker")
public class TimePickerElement extends DateOrTimePickerFormElementBase implements PropertyChangedListener, FormControlValueListener, FormItemHolder {
  public TimePickerElement(final Block block) {
    super(block.getContainer());
  }

  @Override
  public Class<?> getControlType() {
    return TimeControl.class;
  }

  private TimeControl control;

  /**
   * The return type is LabelControl while the field is a TimeControl, which therefore extends or
   * implements LabelControl.
   */
  @Override
  public LabelControl getControl() {
    return control;
  }

  private TimeFormItem item;
  private ControlBinding controlContext;

  @Override
  public void setControl(final FormElement value, ControlBinding context) {
    if (!(value instanceof TimeControl)) {
      throw new IllegalArgumentException("The control is not of the expected type");
    }

    control = (TimeControl)value;
    controlContext = context;
    prepareControl();
  }

  @Override
  public void prepareControl() {
    super.prepareControl();
    // Defaults are applied first, then the increment. An increment of zero or less leaves the
    // control's defaults in place.
    control.setDefaults();

    if (getTimeIncrement() > 0) {
      control.setTimeIncrement(getTimeIncrement());
    }

    control.setVisible(isVisible());
  }

  @Override
  public void clearControl() {
    item.unregisterPropertyChangedListener(this);
    control.removeValueChangedListener(this);
    control = null;
  }

  @Override
  public void show() {
    checkControl();
    // Bounds are set only when present, and populateTimeValues runs after both so the list
    // reflects them. A null bound leaves the control's existing limit as it is.
    if (item.getMinValue() != null) {
      control.setMinTime(item.getMinValue());
    }

    if (item.getMaxValue() != null) {
      control.setMaxTime(item.getMaxValue());
    }

    control.populateTimeValues();

    // Both branches pass the item's value through, so an empty item clears the control with null.
    if (item.getValue() != null) {
      control.setValue(item.getValue());
    } else {
      control.setValue(null);
    }

    // Listeners are added after the value is loaded, so the initial setValue is not reported to
    // this element.
    item.registerPropertyChangedListener(this);
    control.addValueChangedListener(this);
    control.show();
  }

  @Override
  public void hide() {
    checkControl();
    control.hide();
  }

  @Override
  public FormItem getItem() {
    return item;
  }

  @Override
  public void setItem(final FormItem value) {
    if (!(value instanceof TimeFormItem)) {
      throw new IllegalArgumentException("TimePickerElement expects a TimeFormItem");
    }

    item = (TimeFormItem)value;
  }

  @Override
  public void saveValue() {
    // A hidden element, or one whose control is read-only, leaves the item's value untouched.
    if (isVisible() && !isControlReadOnly()) {
      final LocalTime timeValue = getControlValue();
      storeControlValue(timeValue);
    }
  }

  @Override
  protected void onElementPropertyChanged(final String propertyName) {
    // Applied directly rather than posted to the main thread, and only for positive increments.
    // The list is rebuilt so it uses the new step.
    if (control != null && "TimeIncrement".equals(propertyName)) {
      if (getTimeIncrement() > 0) {
        control.setTimeIncrement(getTimeIncrement());
        control.populateTimeValues();
      }
    }

    super.onElementPropertyChanged(propertyName);
  }

  /**
   * Gets the time the user has entered into the control.
   *
   * @return The time the user has entered
   */
  private LocalTime getControlValue() {
    return control.getValue();
  }

  /**
   * Applies the time value entered by the user.
   *
   * @param timepickerTimeEntered The time entered into the time picker
   */
  private synchronized void storeControlValue(final LocalTime timepickerTimeEntered) {
    // onItemPropertyChanged checks this flag, so a Value change raised while item.setValue runs is
    // not written back into the control.
    isUpdatingFromControl = true;
    item.setValue(timepickerTimeEntered);
    isUpdatingFromControl = false;
  }

  /**
   * Handles property changed values in the form item.
   *
   * @param propertyName The name of the changed item property
   */
  @Override
  protected void onItemPropertyChanged(final String propertyName) {
    // Value changes from elsewhere are copied into the control. MinValue and MaxValue changes
    // rebuild the list, but only when the new bound is not null; any other property is ignored.
    if ("Value".equals(propertyName)) {
      if (!isUpdatingFromControl) {
        control.setValue(item.getValue());
      }
    } else if ("MinValue".equals(propertyName)) {
      if (item.getMinValue() != null) {
        control.setMinTime(item.getMinValue());
        control.populateTimeValues();
      }
    } else if ("MaxValue".equals(propertyName)) {
      if (item.getMaxValue() != null) {
        control.setMaxTime(item.getMaxValue());
        control.populateTimeValues();
      }
    }
  }

  /**
   * The parameter shadows the control field, so the activity below comes from the control that
   * raised the event.
   */
  @Override
  public void onFormControlValueChanged(FormControl control) {
    try {
      final LocalTime enteredTime = getControlValue();
      storeControlValue(enteredTime);
    } catch (InvalidValueException ex) {
      FragmentActivity activity = control.getFragmentActivity();
      // When FragmentUtils reports the activity as unusable, no dialog is shown; only a warning
      // naming this class is logged.
      if(FragmentUtils.isFragmentUnusable(activity)) {
        AppLog.log(LogLevel.Warning, "No activity for fragment, so partially aborting operation on " + getClass().getSimpleName());
      } else {
        final String title = DialogUtils.getErrorTitle(activity);
        DialogUtils.showAlertDialog(activity, ex.getMessage(), title, DialogUtils.AlertStyle.Error);
      }
    }
  }

  @Override
  public boolean isItemValueFormulaDefined() {
    // Returns false before any item has been set.
    return item != null ? item.isValueFormulaDefined() : false;
  }

  /**
   * True only while storeControlValue is writing to the item; onItemPropertyChanged reads it to
   * skip that Value change.
   */
  private boolean isUpdatingFromControl;
}
