package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.c_2;

/**
 * 
 * Date and time data item
 *
 */
public class DateTimeDataItem extends ScalarDataItem {
	
	private c_2 dateTime;
	
	/**
	 * Get the date time
	 * @return Date time
	 */
	public c_2 getDateTime(){
		return this.dateTime;
	}
	
	/**
	 * Set the date time
	 * @param newDateTime Date time
	 */
	public void setDateTime(c_2 newDateTime) {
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
		return this.getDateTime() == null ? "" 
				: this.getDateTime().b(	"yyyy/MM/dd HH:mm:ss");	 		
	}

	@Override
	public void createOfType(String value) {
		final String ShortDateTimeFormat = "yyyy/MM/dd";
		final String DateTimeFormat = "yyyy/MM/dd HH:mm:ss";
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.setDateTime((c_2)null);
		} else {
			// Examine the length of the value to work out which is the correct
			// date format to use			
			this.setDateTime(c_2.a(value, 
					org.joda.time.d.a.a(
						value.length() == ShortDateTimeFormat.length() 
						? ShortDateTimeFormat : DateTimeFormat)));
		}

	}

}
