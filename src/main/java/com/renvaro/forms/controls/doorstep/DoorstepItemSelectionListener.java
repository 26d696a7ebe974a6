package com.renvaro.forms.controls.doorstep;

import com.renvaro.business.forms.datasources.Schedule;

/**
 * Receives the doorstep schedule (and the location, when the schedule asks for one) chosen in the doorstep dialog.
 */
public interface DoorstepItemSelectionListener
{
    void onDoorstepItemSelected(Schedule schedule, String location);
}
