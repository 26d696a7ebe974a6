package com.renvaro.forms.controls.pickers;

/**
 * The limits and the current value a time picker opens with; a null limit means no limit. When a linked date
 * provider is given, the limits are the times on its first and last dates.
 */
public interface TimeRangeProvider
{
    TimeOfDay getMinTime();

    TimeOfDay getMaxTime();

    TimeOfDay getInitialTime();

    DateRangeProvider getLinkedDateProvider();
}
