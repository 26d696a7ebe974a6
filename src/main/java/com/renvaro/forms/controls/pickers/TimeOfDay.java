package com.renvaro.forms.controls.pickers;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * A time of day (hour and minute) chosen in a time picker.
 */
public class TimeOfDay
{
    private final int hour;
    private final int minute;

    public TimeOfDay(LocalTime time)
    {
        this(time.getHourOfDay(), time.getMinuteOfHour());
    }

    public TimeOfDay(DateTime dateTime)
    {
        this(dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
    }

    public TimeOfDay(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public LocalTime toLocalTime()
    {
        return new LocalTime(hour, minute);
    }

    /** This time of day today, in the default time zone. */
    public DateTime toDateTime()
    {
        return toLocalTime().toDateTimeToday();
    }

    /** Minutes since midnight. */
    int minuteOfDay()
    {
        return hour * 60 + minute;
    }
}
