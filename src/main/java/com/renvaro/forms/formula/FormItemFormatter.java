package com.renvaro.forms.formula;

import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.ValueSource;

import org.joda.time.c_2;

public final class FormItemFormatter {
	
	public static String format(ValueSource valueSource) {
		Object value = valueSource.getValueObject();
		
		String result = null;
		
		if (valueSource instanceof DateTimeFormItem || valueSource instanceof DateFormItem || valueSource instanceof TimeFormItem) {
			result = ((c_2)value).a(org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss"));
		}
		else {
			result = value.toString();
		}
		
		
		return result;
	}
}
