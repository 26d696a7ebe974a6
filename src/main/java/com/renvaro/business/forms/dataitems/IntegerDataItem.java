/*
 * Holds an optional int parsed from text; empty text means no value and is written back as "".
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.common.StringUtils;
import com.renvaro.exceptions.FormatException;

/**
 * 
 * Integer data item
 *
 */
public class IntegerDataItem extends ScalarDataItem{
	
	private Integer integerValue;
	
	@Override
	public String getValue() {
		return this.integerValue == null ? ""
				: this.integerValue.toString();
	}

	@Override
	public void createOfType(String value) {	
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.integerValue = null;
		} else {
			try {
				// Text such as "4.2", or a number outside the int range, fails here and becomes a
				// FormatException naming the item.
				this.integerValue = Integer.valueOf(value);
			}catch (NumberFormatException e) {
				throw new FormatException(AppContext.getContext().
					getString(R.string.forms_integer_format_error, 
						this.getName()));
			}
		}
	}

	@Override
	public String getTypeName() {
		return "int";
	}
}
