package com.renvaro.forms.controls.pickers;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Range checks shared by the date and time pickers.
 */
public final class PickerLimits
{
    public enum RangeCheck
    {
        OK,
        VALUE_TOO_HIGH,
        VALUE_TOO_LOW
    }

    private PickerLimits()
    {
    }

    public static Calendar createDateTimeCalendar(DateValue date, TimeOfDay time)
    {
        return new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay(), time.getHour(),
                time.getMinute());
    }

    /**
     * Checks a time against the time limits. With a date provider, the maximum time only applies on the maximum
     * date and the minimum time only on the minimum date (the chosen date being the provider's initial date).
     */
    public static RangeCheck checkTime(TimeOfDay time, TimeRangeProvider timeRange, DateRangeProvider dateRange)
    {
        if (time == null)
        {
            return RangeCheck.OK;
        }

        TimeOfDay maxTime = timeRange.getMaxTime();
        if (maxTime != null && appliesOn(dateRange, dateRange == null ? null : dateRange.getMaxDate())
                && time.minuteOfDay() > maxTime.minuteOfDay())
        {
            return RangeCheck.VALUE_TOO_HIGH;
        }

        TimeOfDay minTime = timeRange.getMinTime();
        if (minTime != null && appliesOn(dateRange, dateRange == null ? null : dateRange.getMinDate())
                && time.minuteOfDay() < minTime.minuteOfDay())
        {
            return RangeCheck.VALUE_TOO_LOW;
        }

        return RangeCheck.OK;
    }

    private static boolean appliesOn(DateRangeProvider dateRange, DateValue limitDate)
    {
        return dateRange == null || limitDate == null || limitDate.isSameDay(dateRange.getInitialDate());
    }
}
