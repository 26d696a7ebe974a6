/*
 * Checks a request item against two independent flags. One requires the request to have succeeded,
 * the other requires it at least to have been sent.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.RequestFormItem;
import com.renvaro.forms.structure.TextValue;

public class RequestValidator implements Validator 
{
	private RequestFormItem item;
	
	public RequestValidator(RequestFormItem item)
	{
		this.item = item;
	}

	@Override
	public TextValue validate() 
	{
		TextValue result = null;

		// A null success state counts as not succeeded. The sent check is reached only when
		// success is not required or the request did succeed.
		if(item.isMustSucceed() && (item.isSucceeded() == null || !item.isSucceeded()))
		{
			result = new TextValue("Request has not been successfully sent");
		}
		else if (item.isMustBeAttempted() && !item.isSent())
		{
			result = new TextValue("Request has not been sent");
		}

		return result;
	}
}
