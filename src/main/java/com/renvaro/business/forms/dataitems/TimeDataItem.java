/*
 * Scalar data item holding a time of day as a Joda LocalTime, exchanged as text in the HH:mm:ss
 * pattern.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

public class TimeDataItem extends ScalarDataItem
{
	// #region Fields

	private org.joda.time.LocalTime value;

	// #endregion

	// #region Properties

	@Override
	public String getValue()
	{
		// With no value this returns an empty string. Otherwise seconds are always shown, for
		// example 09:05:00, and fractions of a second are dropped.
		return value == null ? "" : value.toString("HH:mm:ss");
	}

	@Override
	public void createOfType(String value1)
	{
		// Null or empty text clears the value. Text that does not fit the pattern makes Joda's
		// parse throw.
		if (StringUtils.isNullOrEmpty(value1))
		{
			value = null;
		}
		else
		{
			value = org.joda.time.LocalTime.parse(value1, org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss"));
		}
	}

	@Override
	public String getTypeName()
	{
		return "time";
	}

	// #endregion
}
