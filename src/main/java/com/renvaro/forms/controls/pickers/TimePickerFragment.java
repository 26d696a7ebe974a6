package com.renvaro.forms.controls.pickers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.renvaro.resources.R;

import org.joda.time.DateTime;

/**
 * 24-hour time picker dialog opened on the provider's time (now when there is none). A time outside the limits is
 * replaced by the nearest limit; the clear button reports an hour of -1.
 */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment
{
    private TimeRangeProvider rangeProvider;
    private DateRangeProvider linkedDateProvider;
    private TimePickerDialog.OnTimeSetListener listener;

    public TimePickerFragment()
    {
        // Required by Android
    }

    public TimePickerFragment(TimeRangeProvider rangeProvider, DateRangeProvider linkedDateProvider,
            TimePickerDialog.OnTimeSetListener listener)
    {
        this.rangeProvider = rangeProvider;
        this.linkedDateProvider = linkedDateProvider;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (rangeProvider == null)
        {
            // Re-created by the system without the control it was opened for: close it
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        TimeOfDay initial = rangeProvider.getInitialTime();
        if (initial == null)
        {
            initial = new TimeOfDay(DateTime.now());
        }

        final TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                TimeOfDay chosen = new TimeOfDay(hourOfDay, minute);
                PickerLimits.RangeCheck check = PickerLimits.checkTime(chosen, rangeProvider, linkedDateProvider);
                if (check == PickerLimits.RangeCheck.VALUE_TOO_HIGH)
                {
                    chosen = rangeProvider.getMaxTime();
                }
                else if (check == PickerLimits.RangeCheck.VALUE_TOO_LOW)
                {
                    chosen = rangeProvider.getMinTime();
                }
                listener.onTimeSet(view, chosen.getHour(), chosen.getMinute());
            }
        }, initial.getHour(), initial.getMinute(), true);

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.picker_clear),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        listener.onTimeSet(null, -1, -1);
                    }
                });
        return dialog;
    }
}
