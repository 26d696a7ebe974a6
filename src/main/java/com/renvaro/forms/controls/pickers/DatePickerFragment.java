package com.renvaro.forms.controls.pickers;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvaro.resources.R;

import org.joda.time.DateTime;

/**
 * Date picker dialog opened on the provider's date (today when there is none) and kept within its limits. Its
 * clear button reports a year of -1.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment
{
    private DateRangeProvider rangeProvider;
    private DatePickerDialog.OnDateSetListener listener;

    public DatePickerFragment()
    {
        // Required by Android
    }

    public DatePickerFragment(DateRangeProvider rangeProvider, DatePickerDialog.OnDateSetListener listener)
    {
        this.rangeProvider = rangeProvider;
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
        DateValue initial = rangeProvider.getInitialDate();
        if (initial == null)
        {
            initial = new DateValue(DateTime.now());
        }

        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, initial.getYear(),
                initial.getMonth() - 1, initial.getDay());

        DateValue minDate = rangeProvider.getMinDate();
        if (minDate != null)
        {
            dialog.getDatePicker().setMinDate(minDate.toDateTime().getMillis());
        }
        DateValue maxDate = rangeProvider.getMaxDate();
        if (maxDate != null)
        {
            dialog.getDatePicker().setMaxDate(maxDate.toDateTime().plusDays(1).getMillis() - 1);
        }

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.picker_clear),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        listener.onDateSet(dialog.getDatePicker(), -1, -1, -1);
                    }
                });
        return dialog;
    }
}
