package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

public class TimeDataItem extends ScalarDataItem
{
	// #region Fields

	private org.joda.time.n value;

	// #endregion

	// #region Properties

	@Override
	public String getValue()
	{
		return value == null ? "" : value.b("HH:mm:ss");
	}

	@Override
	public void createOfType(String value1)
	{
		if (StringUtils.isEmpty(value1))
		{
			value = null;
		}
		else
		{
			value = org.joda.time.n.a(value1, org.joda.time.d.a.a("HH:mm:ss"));
		}
	}

	@Override
	public String getTypeName()
	{
		return "time";
	}

	// #endregion
}
