package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.c_2;

/**
 * 
 * Event data item
 *
 */
public class EventDataItem extends ScalarDataItem{
	
	private c_2 eventTime;
	
	
	@Override
	public String getValue() {
		return this.eventTime == null ? "" 
				: this.eventTime.b(
						"yyyy/MM/dd HH:mm:ss");
	}

	@Override
	public void createOfType(String value) {
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.eventTime = null;
		} else {
			this.eventTime = org.joda.time.c_2.a(value, 
					org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss"));
		}
	}

	@Override
	public String getTypeName() {
		return "event";
	}
}
