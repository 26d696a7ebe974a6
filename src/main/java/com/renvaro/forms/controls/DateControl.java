/*
 * Shows a date as formatted text in an EditText and lets the user change it through a
 * DatePickerFragment opened when a touch is released. The control is both the picker's date range
 * provider, supplying minimum, maximum and initial dates, and its OnDateSetListener. Dialog
 * results and setValue both flow through onDateSet, which updates the text and the stored
 * DateValue and notifies listeners. The static helpers let other controls reuse the same
 * formatting and touch-to-pick behaviour.
 */
package com.renvaro.forms.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.resources.R;
import com.renvaro.forms.controls.pickers.DatePickerFragment;
import com.renvaro.forms.controls.pickers.DateRangeProvider;
import com.renvaro.forms.controls.pickers.DateValue;
import com.renvaro.forms.structure.TextValue;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateControl extends LabelControl implements DatePickerDialog.OnDateSetListener, DateRangeProvider
{
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
	/**
	 * Starts from the creation time, so getValue returns a value based on that moment until a
	 * value is set or cleared, even though the field is still blank.
	 */
	private DateValue date = new DateValue(DateTime.now());
	private DateValue minDate;
	private DateValue maxDate;
	private EditText dateField;

	public DateControl(Fragment fragment)
	{
		super(fragment);
	}

	@Override
	protected View createView(Context context)
	{
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.element_date, null);
		dateField = (EditText)layout.findViewById(R.id.element_datefield);
		// The activity is captured now, so the listener keeps using the activity that was current
		// when the view was created.
		dateField.setOnTouchListener(createDateFieldTouchListener(getFragmentActivity(), this, this));
		setLabelView((TextView)layout.findViewById(R.id.element_label));

		return layout;
	}

	@Override
	protected View getInputView()
	{
		return dateField;
	}

	public void setMaxDate(DateTime maxDate)
	{
		this.maxDate = new DateValue(maxDate);
	}

	public void setMinDate(DateTime minDate)
	{
		this.minDate = new DateValue(minDate);
	}

	@Override
	public DateValue getMinDate()
	{
		return this.minDate;
	}

	@Override
	public DateValue getMaxDate()
	{
		return this.maxDate;
	}

	public void populateTimeValues()
	{
	}

	public void setValue(DateTime dateTime)
	{
		if (dateTime != null)
		{
			// Joda months run from 1 to 12, while onDateSet expects 0 to 11 as DatePicker does.
			// March (3) is therefore passed as 2 and turned back into 3 for the DateValue.
			DateControl.this.onDateSet(null, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
		}
		else
		{
			this.date = null;
			this.dateField.setText("");
			notifyValueChanged();
		}
	}

	public DateTime getValue()
	{
		return this.date == null ? null : this.date.getDate();
	}

	public void setTimeIncrement(int timeIncrement)
	{
	}

	public void setDefaults()
	{
	}

	@Override
	public DateValue getInitialDate()
	{
		return this.date;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// A year of -1 is taken as a request to clear both the stored date and the text.
		if (year != -1)
		{
			applyDateToField(this.dateField, year, monthOfYear, dayOfMonth);
			this.date = new DateValue(dayOfMonth, monthOfYear + 1, year);
		}
		else
		{
			this.date = null;
			this.dateField.setText("");
		}
		notifyValueChanged();
	}

	@Override
	public void setError(TextValue errorText)
	{
		dateField.setError(errorText != null ? errorText.getText() : null);
	}

	public static void applyDateToField(EditText view, int year, int monthOfYear, int dayOfMonth)
	{
		// GregorianCalendar takes the 0-based month; the result is formatted with the English
		// day-name, day, month-abbreviation and year pattern.
		Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		view.setText(DATE_FORMATTER.format(cal.getTime()));
	}

	public static View.OnTouchListener createDateFieldTouchListener(final FragmentActivity activity,
			final DateRangeProvider dateRangeProvider, final DatePickerDialog.OnDateSetListener listener)
	{
		return new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					showDateDialog(activity, dateRangeProvider, listener);
				}
				// Returning false lets the EditText also handle the touch.
				return false;
			}
		};
	}

	private static void showDateDialog(FragmentActivity activity, DateRangeProvider dateRangeProvider,
			DatePickerDialog.OnDateSetListener listener)
	{
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		DatePickerFragment dp = new DatePickerFragment(dateRangeProvider, listener);
		dp.show(ft, "date_dialog");
	}
}
