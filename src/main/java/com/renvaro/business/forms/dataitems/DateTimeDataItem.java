package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.DateTime;

/**
 * 
 * Date and time data item
 *
 */
public class DateTimeDataItem extends ScalarDataItem {
	
	private DateTime dateTime;
	
	/**
	 * Get the date time
	 * @return Date time
	 */
	public DateTime getDateTime(){
		return this.dateTime;
	}
	
	/**
	 * Set the date time
	 * @param newDateTime Date time
	 */
	public void setDateTime(DateTime newDateTime) {
		this.dateTime = newDateTime;
	}

	@Override
	public String getTypeName() {
		return "dateTime";
	}

	/**
	 * Get the value. This is the date time in the following format:<br/>
	 * yyyy/MM/dd HH:mm:ss
	 */
	@Override
	public String getValue() {
		// Returns "" rather than null when unset, so toXml and toJson do not throw.
		return this.getDateTime() == null ? "" 
				: this.getDateTime().toString(	"yyyy/MM/dd HH:mm:ss");	 		
	}

	@Override
	public void createOfType(String value) {
		// The date-only pattern is 10 characters and the full one is 19. Any length other than 10
		// uses the full pattern, and a mismatch throws IllegalArgumentException from Joda.
		final String ShortDateTimeFormat = "yyyy/MM/dd";
		final String DateTimeFormat = "yyyy/MM/dd HH:mm:ss";
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.setDateTime((DateTime)null);
		} else {
			// Examine the length of the value to work out which is the correct
			// date format to use			
			this.setDateTime(DateTime.parse(value, 
					org.joda.time.format.DateTimeFormat.forPattern(
						value.length() == ShortDateTimeFormat.length() 
						? ShortDateTimeFormat : DateTimeFormat)));
		}

	}

}
