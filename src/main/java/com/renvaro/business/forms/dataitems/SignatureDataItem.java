/*
 * Wraps an optional SignatureData built from the item's text. Empty text clears it, and getValue
 * then returns ""; otherwise getValue returns the signature's toString.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.SignatureData;
import com.renvaro.common.StringUtils;

/**
 * 
 * Signature data item
 *
 */
public class SignatureDataItem extends ScalarDataItem {
	
	private SignatureData signature;
	
	@Override
	public String getValue() {
		return this.signature == null ? ""
				: this.signature.toString();
	}

	@Override
	public void createOfType(String value) {	
		
		if (StringUtils.isNullOrEmpty(value)) {
			this.signature = null;
		} else {
			this.signature = new SignatureData(value);
		}
	}

	@Override
	public String getTypeName() {
		return "signature";
	}

}
