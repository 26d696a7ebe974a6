/*
 * Edits one DateTime as two text fields, a date field and a time field, which open picker dialogs
 * through touch listeners built by DateControl and TimeControl. The chosen parts are kept apart in
 * initialDate and initialTime. The fields only display those values, and updateDateField and
 * updateTimeField refresh them. The control hands itself twice to each listener factory and
 * implements both the picker callbacks and the range-provider getters. That is how the pickers
 * read limits and current values and report back through onDateSet and onTimeSet. getValue joins
 * whichever parts are set into one DateTime, and each picker result calls notifyValueChanged.
 */
package com.renvaro.forms.controls;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvaro.forms.controls.pickers.DateRangeProvider;
import com.renvaro.forms.controls.pickers.DateValue;
import com.renvaro.forms.controls.pickers.PickerLimits;
import com.renvaro.forms.controls.pickers.TimeOfDay;
import com.renvaro.forms.controls.pickers.TimeRangeProvider;
import com.renvaro.forms.structure.TextValue;

import org.joda.time.DateTime;

import java.util.Calendar;

public class DateTimeControl extends LabelControl
    implements
      DatePickerDialog.OnDateSetListener,
      TimePickerDialog.OnTimeSetListener,
      DateRangeProvider,
      TimeRangeProvider
{
  /**
   * Both fields are assigned in createView, so every method that touches them needs the view to
   * exist first.
   */
  private EditText timeField;
  private EditText dateField;

  /**
   * These hold the control's current value, not only its starting value. The picker callbacks
   * overwrite them and getValue reads them. Null means that part is unset.
   */
  private TimeOfDay initialTime = null;
  private DateValue initialDate = null;

  /**
   * These stay null until setMinDate or setMaxDate is called. Each setter splits one DateTime into
   * a date limit and a time limit.
   */
  private DateValue minDate;
  private DateValue maxDate;
  private TimeOfDay minTime;
  private TimeOfDay maxTime;

  public DateTimeControl(Fragment hostFragment)
  {
    super(hostFragment);
  }

  @Override
  protected View createView(Context context)
  {
    LinearLayout v = (LinearLayout)LayoutInflater.from(context).inflate(com.renvaro.resources.R.layout.element_datetime, null);
    timeField = (EditText)v.findViewById(com.renvaro.resources.R.id.element_timefield);
    dateField = (EditText)v.findViewById(com.renvaro.resources.R.id.element_datefield);
    TextView labelField = (TextView)v.findViewById(com.renvaro.resources.R.id.element_label);
    setLabel(labelField);

    // The same control is passed as both trailing arguments, matching the listener and
    // range-provider interfaces it implements.
    timeField.setOnTouchListener(TimeControl.createTimeFieldTouchListener(getFragmentActivity(), this, this));
    dateField.setOnTouchListener(DateControl.createDateFieldTouchListener(getFragmentActivity(), this, this));

    // Shows any value already stored. When a part is null its field keeps its inflated text.
    updateDateField();
    updateTimeField();

    return v;
  }
  
  /**
   * The date field is the focus view, so the base-class focus, hasFocus and isReadOnly all act on
   * it alone.
   */
  @Override
  protected View getFocusView()
  {
    return dateField;
  }

  public void setDefaults()
  {
  }

  /**
   * This disables both fields, whereas the base version would only disable the date field.
   */
  @Override
  public void setReadOnly(boolean value)
  {
    dateField.setEnabled(!value);
    timeField.setEnabled(!value);
  }

  /**
   * The error is shown only on the time field. A null error clears it.
   */
  @Override
  public void setError(TextValue error)
  {
    timeField.setError(error != null ? error.getText() : null);
  }

  /**
   * A non-null value fills both parts from the same instant and redraws both fields. Null clears
   * the parts and empties the fields.
   */
  public void setValue(DateTime value)
  {
    if (value != null)
    {
      initialDate = new DateValue(value);
      initialTime = new TimeOfDay(value);
      updateDateField();
      updateTimeField();
    }
    else
    {
      initialDate = null;
      initialTime = null;
      dateField.setText("");
      timeField.setText("");
    }
  }

  /**
   * Both parts null gives null, a lone date or a lone time converts on its own, and both together
   * are merged through a Calendar from PickerLimits.
   */
  public DateTime getValue()
  {
    if ((initialTime == null) && (initialDate == null))
    {
      return null;
    }

    DateTime result;
    if (initialTime == null)
    {
      result = initialDate.toDateTime();
    }
    else
    {
      if (initialDate == null)
      {
        result = initialTime.toDateTime();
      }
      else
      {
        Calendar cal = PickerLimits.createDateTimeCalendar(initialDate, initialTime);
        result = new DateTime(cal.getTime());
      }
    }

    return result;
  }

  public void setTimeIncrement(int minutes)
  {
  }

  /**
   * The time half of the limit is also stored, so onDateSet can pull the time back into range.
   */
  public void setMinDate(DateTime minDate)
  {
    this.minTime = new TimeOfDay(minDate);
    this.minDate = new DateValue(minDate);
  }

  public void setMaxDate(DateTime maxDate)
  {
    this.maxTime = new TimeOfDay(maxDate);
    this.maxDate = new DateValue(maxDate);
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute)
  {
    // an hour of -1 means the picker was cleared
    if (hourOfDay != -1)
    {
      // Unlike onDateSet, the time is stored without any range check. Clearing either picker
      // clears both parts.
      TimeControl.applyTimeToField(timeField, hourOfDay, minute);
      initialTime = new TimeOfDay(hourOfDay, minute);
    }
    else
    {
      initialDate = null;
      initialTime = null;
      dateField.setText("");
      timeField.setText(""); 
    }

    notifyValueChanged();
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
  {
    // A year of -1 is the cleared signal, just as hour -1 is in onTimeSet.
    if (year != -1)
    {
      DateControl.applyDateToField(dateField, year, monthOfYear, dayOfMonth);

      // DatePicker months start at 0 but DateValue months start at 1. For example, monthOfYear 0
      // (January) is stored as 1, and updateDateField subtracts 1 again.
      initialDate = new DateValue(dayOfMonth, monthOfYear + 1, year);

      // After a date change, the existing time is checked against the limits. If it is too high it
      // becomes maxTime, if too low it becomes minTime, and in either case the time field is
      // redrawn. Any other result leaves it as is.
      PickerLimits.RangeCheck rc = PickerLimits.checkTime(initialTime, this, this);
      if (rc == PickerLimits.RangeCheck.VALUE_TOO_HIGH)
      {
        initialTime = getMaxTime();
        updateTimeField();
      }
      else if (rc == PickerLimits.RangeCheck.VALUE_TOO_LOW)
      {
        initialTime = getMinTime();
        updateTimeField();
      }
    }
    else
    {
      initialDate = null;
      initialTime = null;
      dateField.setText("");
      timeField.setText("");
    }

    notifyValueChanged();
  }

  private void updateDateField()
  {
    if (initialDate != null)
    {
      // The month goes back to the picker's 0-based form, so a stored 12 is passed as 11.
      DateControl.applyDateToField(dateField, initialDate.getYear(), initialDate.getMonth() - 1, initialDate.getDay());
    }
  }

  private void updateTimeField()
  {
    if (initialTime != null)
    {
      TimeControl.applyTimeToField(timeField, initialTime.getHour(), initialTime.getMinute());
    }
  }

  @Override
  public TimeOfDay getMinTime()
  {
    return minTime;
  }

  @Override
  public DateValue getMinDate()
  {
    return minDate;
  }

  @Override
  public TimeOfDay getMaxTime()
  {
    return maxTime;
  }

  @Override
  public DateValue getMaxDate()
  {
    return maxDate;
  }

  @Override
  public TimeOfDay getInitialTime()
  {
    return initialTime;
  }

  @Override
  public DateValue getInitialDate()
  {
    return initialDate;
  }

  /**
   * The linked date provider is this same control, so its own date and date limits serve the time
   * side.
   */
  @Override
  public DateRangeProvider getLinkedDateProvider()
  {
    return this;
  }
}
