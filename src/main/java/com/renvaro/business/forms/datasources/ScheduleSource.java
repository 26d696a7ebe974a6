/*
 * Empty interface that ScheduleLoader implements; it declares no methods.
 */
package com.renvaro.business.forms.datasources;

public interface ScheduleSource
{
}
