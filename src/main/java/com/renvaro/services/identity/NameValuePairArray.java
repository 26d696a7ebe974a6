/*
 * List type named ArrayOfNameValuePair. It supplies the identity namespace, the item element name
 * NameValuePair and NameValuePair.class as the element type.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class NameValuePairArray extends ServiceTypeList<NameValuePair>
{
	public NameValuePairArray()
	{
		super("ArrayOfNameValuePair");
	}

	@Override
	protected String getDefaultNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
	}

	@Override
	protected String getElementName()
	{
		return "NameValuePair";
	}

	@Override
	protected Class<? extends ServiceType> getElementType()
	{
		return NameValuePair.class;
	}
}
