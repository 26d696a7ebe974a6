/*
 * Turns a value source into text. For date, date-time and time items the value is cast to a Joda
 * DateTime and printed as a four-digit year, month and day followed by 24-hour time; every other
 * source uses toString.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.ValueSource;

import org.joda.time.DateTime;

public final class FormItemFormatter {
	
	public static String format(ValueSource valueSource) {
		Object value = valueSource.getValueObject();
		
		String result = null;
		
		if (valueSource instanceof DateTimeFormItem || valueSource instanceof DateFormItem || valueSource instanceof TimeFormItem) {
			result = ((DateTime)value).toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
		}
		else {
			result = value.toString();
		}
		
		
		return result;
	}
}
