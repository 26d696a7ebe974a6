/*
 * Holds an optional double parsed from text; empty text means no value and is written back as "".
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.common.StringUtils;
import com.renvaro.exceptions.FormatException;

/**
 * 
 * Decimal data item
 *
 */
public class DecimalDataItem extends ScalarDataItem{
	
	private Double decimalValue;
	
	/**
	 * Get the decimal value
	 * @return Decimal value
	 */
	public Double getDecimalValue(){
		return this.decimalValue;
	}

	@Override
	public String getValue() {
		return this.getDecimalValue() == null ? ""
				: this.getDecimalValue().toString();
	}

	@Override
	public void createOfType(String value) {	
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.decimalValue = null;
		} else {
			try {
				// Output uses Double.toString, so the input "3" is stored as 3.0 and later written
				// as "3.0".
				this.decimalValue = Double.valueOf(value);
			}catch (NumberFormatException e) {
				// Parse failures are rethrown as FormatException, with a localised message naming
				// the item.
				throw new FormatException(AppContext.getContext().
					getString(R.string.forms_double_format_error, 
						this.getName()));
			}
		}
	}

	@Override
	public String getTypeName() {
		return "decimal";
	}
}
