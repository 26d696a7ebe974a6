package com.renvaro.forms.formelements.utils;

/**
 * Supplies a named location (e.g. "Predefined") as { latitude, longitude }, or null when it is not known.
 */
public interface LocationProvider
{
    double[] getLocation(String locationName);
}
