/*
 * Labelled time field that opens a time picker dialog when tapped and stores the chosen hour and
 * minute. The field is wired with this control as both the range provider and the time-set
 * listener, so the dialog receives this control's limits and linked date provider. onTimeSet
 * writes initialTime, formats the field and notifies listeners. setValue with a time goes through
 * onTimeSet, and setValue with null clears the same state itself. The static helpers use no
 * instance state, only their parameters.
 */
package com.renvaro.forms.controls;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvaro.resources.R;
import com.renvaro.forms.controls.pickers.DateRangeProvider;
import com.renvaro.forms.controls.pickers.TimeOfDay;
import com.renvaro.forms.controls.pickers.TimePickerFragment;
import com.renvaro.forms.controls.pickers.TimeRangeProvider;
import com.renvaro.forms.structure.TextValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalTime;

public class TimeControl extends LabelControl
        implements TimePickerDialog.OnTimeSetListener, TimeRangeProvider {

    /**
     * 24-hour pattern with an English locale, so 9:05 pm renders as 21:05.
     */
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    public TimeControl(Fragment cFragment) {
        super(cFragment);
    }

    private EditText timeField;
    private TimeOfDay minTime;
    private TimeOfDay maxTime;

    /**
     * Holds the current value, read by getValue and exposed through getInitialTime; null means no
     * time has been chosen.
     */
    private TimeOfDay initialTime;

    private DateRangeProvider linkedDateProvider = null;

    @Override
    protected View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout timeLayout = (LinearLayout) inflater.inflate(R.layout.element_time, null);
        setLabelView((TextView) timeLayout.findViewById(R.id.element_label));
        this.timeField = (EditText) timeLayout.findViewById(R.id.element_timefield);
        this.timeField.setOnTouchListener(createTimeFieldTouchListener(getFragmentActivity(), this, this));
        return timeLayout;
    }

    @Override
    protected View getContentView() {
        return this.timeField;
    }

    public void setMinTime(LocalTime time) {
        this.minTime = new TimeOfDay(time);
    }

    @Override
    public TimeOfDay getMinTime() {
        return this.minTime;
    }

    public void setMaxTime(LocalTime time) {
        this.maxTime = new TimeOfDay(time);
    }

    @Override
    public TimeOfDay getMaxTime() {
        return this.maxTime;
    }

    public void populateTimeValues() {
    }


    public void setValue(LocalTime value) {
        if (value != null) {
            // The picker argument is null because no dialog is involved.
            this.onTimeSet(null, value.getHourOfDay(), value.getMinuteOfHour());
        } else {
            // Clearing matches onTimeSet's -1 branch, including the change notification.
            this.initialTime = null;
            this.timeField.setText("");
            notifyValueChanged();
        }
    }

    public LocalTime getValue() {
        return this.initialTime == null ? null : this.initialTime.toLocalTime();
    }

    public void setTimeIncrement(int diff) {
    }

    public void setDefaults() {
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // An hour of -1 means clear: the field is emptied and the value becomes null.
        if (hourOfDay != -1) {
            applyTimeToField(this.timeField, hourOfDay, minute);
            this.initialTime = new TimeOfDay(hourOfDay, minute);
        } else {
            this.initialTime = null;
            this.timeField.setText("");
        }
        this.notifyValueChanged();
    }

    public static void applyTimeToField(EditText timeField, int hour, int minute) {
        // Only hour and minute reach the HH:mm output, and seconds and milliseconds are zeroed.
        // Example: hour 9 and minute 5 give 09:05.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        timeField.setText(TIME_FORMATTER.format(cal.getTime()));
    }

    public static View.OnTouchListener createTimeFieldTouchListener(final FragmentActivity activity, final TimeRangeProvider timeRangeProvider, final TimePickerDialog.OnTimeSetListener listener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                // The dialog opens when the finger lifts, and returning false does not consume the
                // event, leaving it to the field's own handling.
                if (action == MotionEvent.ACTION_UP) {
                    showTimeDialog(activity, timeRangeProvider, listener);
                }
                return false;
            }
        };
    }

    private static void showTimeDialog(FragmentActivity activity, TimeRangeProvider timeRangeProvider, TimePickerDialog.OnTimeSetListener listener) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The dialog gets the range provider, that provider's linked date provider and the
        // listener, and is shown under the tag time_dialog.
        TimePickerFragment newFragment = new TimePickerFragment(timeRangeProvider, timeRangeProvider.getLinkedDateProvider(), listener);
        newFragment.show(ft, "time_dialog");
    }

    public void linkDateProvider(DateRangeProvider linkedDateProvider) {
        this.linkedDateProvider = linkedDateProvider;
    }

    @Override
    public DateRangeProvider getLinkedDateProvider() {
        return this.linkedDateProvider;
    }

    @Override
    public TimeOfDay getInitialTime() {
        return this.initialTime;
    }

    @Override
    public void setError(TextValue errorText) {
        this.timeField.setError(errorText != null ? errorText.getText() : null);
    }
}
