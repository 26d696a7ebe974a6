package com.renvaro.forms.controls.pickers;

import org.joda.time.DateTime;

/**
 * A calendar date (day, month 1-12, year) chosen in a date picker.
 */
public class DateValue
{
    private final int day;
    private final int month;
    private final int year;

    public DateValue(DateTime dateTime)
    {
        this(dateTime.getDayOfMonth(), dateTime.getMonthOfYear(), dateTime.getYear());
    }

    public DateValue(int day, int month, int year)
    {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getDay()
    {
        return day;
    }

    /** The month, 1 to 12. */
    public int getMonth()
    {
        return month;
    }

    public int getYear()
    {
        return year;
    }

    /** The start of the day, in the default time zone. */
    public DateTime toDateTime()
    {
        return new DateTime(year, month, day, 0, 0);
    }

    public DateTime getDate()
    {
        return toDateTime();
    }

    public boolean isSameDay(DateValue other)
    {
        return other != null && other.day == day && other.month == month && other.year == year;
    }
}
