package com.renvaro.forms.controls.pickers;

/**
 * The limits and the current value a date picker opens with; a null limit means no limit.
 */
public interface DateRangeProvider
{
    DateValue getMinDate();

    DateValue getMaxDate();

    DateValue getInitialDate();
}
