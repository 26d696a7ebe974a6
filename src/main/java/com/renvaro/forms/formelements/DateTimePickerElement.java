/*
 * Connects a DateTimeFormItem to a DateTimeControl so the value and its bounds stay in step both
 * ways. setItem and setControl attach the two ends, and setControl prepares the control straight
 * away. show copies the item's value and any non-null minimum and maximum into the control, then
 * listens to both sides. Control edits reach the item through storeValue, and item property
 * changes come back through onItemPropertyChanged. The settingValue flag stops a write from
 * echoing back to the control, and values the item rejects are reported in an error dialog.
 */
package com.renvaro.forms.formelements;

import android.support.v4.app.FragmentActivity;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.DateTimeControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogLevel;

@FormElementType(
  name = "DateTimePicker"
)
public class DateTimePickerElement extends DateOrTimePickerFormElementBase implements PropertyChangedListener, FormControlValueListener, FormItemHolder {
  private DateTimeFormItem dateTimeFormItem;
  private DateTimeControl dateTimeControl;
  
  @SuppressWarnings("unused")
  private ControlBinding dataContainer;
  // Set while the control's value is written to the item, so the item's change event is not echoed back
  private boolean settingValue;

  public DateTimePickerElement(final com.renvaro.forms.structure.Block formPage) {
    super(formPage.getContainer());
  }

  @Override
  public Class<?> getControlType() {
    return com.renvaro.forms.controls.DateTimeControl.class;
  }

  public LabelControl getControl() {
    return this.dateTimeControl;
  }

  /**
   * Any control that is not a DateTimeControl is rejected with IllegalArgumentException. show and
   * hide call checkControl, so this must run before either of them.
   */
  public void setControl(final FormElement control, final ControlBinding dataContainer) {
    if (!(control instanceof DateTimeControl)) {
      throw new IllegalArgumentException("The control is not of the expected type");
    }
    this.dateTimeControl = (DateTimeControl)control;
    this.dataContainer = dataContainer;
    prepareControl();
  }
  
  @Override
  public void prepareControl() {
    
    // The time increment is applied before setDefaults, and the base class preparation runs last.
    dateTimeControl.setTimeIncrement(getTimeIncrement()) ;
    dateTimeControl.setDefaults() ;
    
    super.prepareControl();
    
  }

  /**
   * Both the item and the control must already be set, because this detaches listeners from each
   * of them before dropping the control reference.
   */
  public void clearControl() {
    this.dateTimeFormItem.unregisterPropertyChangedListener(this);
    this.dateTimeControl.removeValueChangedListener(this);
    this.dateTimeControl = null;
  }

  public void show() {
    checkControl();
    
    // The value is copied first. A null minimum or maximum is skipped, so the control keeps
    // whatever bound it already had.
    dateTimeControl.setValue(dateTimeFormItem.getValue()) ;
    
    if (dateTimeFormItem.getMinValue() != null) {
      dateTimeControl.setMinDate(dateTimeFormItem.getMinValue()) ;
    }
    
    if (dateTimeFormItem.getMaxValue() != null) {
      dateTimeControl.setMaxDate(dateTimeFormItem.getMaxValue()) ;
    }
    
    // Listeners are added only after the initial value and bounds are in place, so the element
    // starts listening to an already filled control.
    dateTimeFormItem.registerPropertyChangedListener(this);
    dateTimeControl.addValueChangedListener(this);
    dateTimeControl.show();
  }

  public void hide() {
    checkControl();
    dateTimeControl.hide();
  }

  public FormItem getItem() {
    return this.dateTimeFormItem;
  }

  public void setItem(final FormItem item) {
    if (!(item instanceof DateTimeFormItem))
      throw new IllegalArgumentException("DateTimePickerElement expects a DateTimeFormItem");
    this.dateTimeFormItem = (DateTimeFormItem)item;
  }

  /**
   * Nothing is written while the element is hidden or the control is read-only, so the item keeps
   * its current value in those cases.
   */
  public void saveValue() {
    if ((isVisible()) && (!isControlReadOnly()))
      storeValue(getControlValue());
  }
  
  private org.joda.time.DateTime getControlValue() {
    return dateTimeControl.getValue();
  }

  /**
   * The flag brackets the item write, so the item's "Value" change event fired during setValue is
   * recognised as this element's own write.
   */
  private synchronized void storeValue(org.joda.time.DateTime value) {
    this.settingValue = true;
    this.dateTimeFormItem.setValue(value);
    this.settingValue = false;
  }

  @Override
  protected void onItemPropertyChanged(String name) {
    // An external value change refreshes the control. The element's own write is skipped because
    // the control already shows that value. A bound that changes to null is ignored, so the
    // control keeps its previous limit.
    if ("Value".equals(name)) {
      if (!settingValue) {
        dateTimeControl.setValue(dateTimeFormItem.getValue()) ;
      }
    }
    else if ("MinValue".equals(name)) {
      if (dateTimeFormItem.getMinValue() != null)
        dateTimeControl.setMinDate(dateTimeFormItem.getMinValue()) ;
    }
    else if ("MaxValue".equals(name)) {
      if (dateTimeFormItem.getMaxValue() != null)
        dateTimeControl.setMaxDate(dateTimeFormItem.getMaxValue()) ;
    }
  }

  /**
   * Each control edit is pushed to the item at once. If the item throws InvalidValueException, the
   * message appears in an error dialog, or only a warning is logged when the control's activity
   * can no longer host one.
   */
  public void onFormControlValueChanged(FormControl control) {
    try {
      storeValue(getControlValue());
    } catch (InvalidValueException e) {
      
      FragmentActivity activity = control.getFragmentActivity();
      
      if (FragmentUtils.isFragmentUnusable(activity)) {
        AppLog.log(LogLevel.Warning, "No activity for fragment, so partially aborting operation on " + this.getClass().getSimpleName());
      }
      else {
        String title = DialogUtils.getErrorTitle(activity);
        DialogUtils.showAlertDialog(activity, e.getMessage(), title, DialogUtils.AlertStyle.Error);
      }
    }
  }

  @Override
  public boolean isItemValueFormulaDefined() {
    // Reports false when no item has been bound yet, instead of failing.
    return  (dateTimeFormItem != null) ?  dateTimeFormItem.isValueFormulaDefined() : false ;
  }

}
