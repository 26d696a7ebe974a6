/*
 * Holds an optional event time that is read and written with the same yyyy/MM/dd HH:mm:ss pattern,
 * so its text form round-trips; empty text means no time.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.DateTime;

/**
 * 
 * Event data item
 *
 */
public class EventDataItem extends ScalarDataItem{
	
	private DateTime eventTime;
	
	
	@Override
	public String getValue() {
		return this.eventTime == null ? "" 
				: this.eventTime.toString(
						"yyyy/MM/dd HH:mm:ss");
	}

	@Override
	public void createOfType(String value) {
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.eventTime = null;
		} else {
			// Text in any other shape, such as a date without the time, makes Joda throw.
			this.eventTime = org.joda.time.DateTime.parse(value, 
					org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
		}
	}

	@Override
	public String getTypeName() {
		return "event";
	}
}
