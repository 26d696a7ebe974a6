/*
 * Describes a NameValuePair list to ServiceTypeListMarshaller. The list's namespace and name come
 * from the constructor, while the list class, item namespace, item name and item class are fixed.
 * GetUserResult builds one for its Properties element.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class NameValuePairArrayInfo extends
		ServiceTypeListMarshaller<NameValuePair>
{
	private final String namespace, name;

	/**
	 * With no arguments, the list uses a default namespace and the name ArrayOfNameValuePair, the
	 * same name NameValuePairArray passes to its super constructor.
	 */
	public NameValuePairArrayInfo()
	{
		this.namespace = "http://tempuri.org/";
		this.name = "ArrayOfNameValuePair";
	}

	public NameValuePairArrayInfo(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	@Override
	protected String getNamespace()
	{
		return namespace;
	}

	@Override
	protected String getListName()
	{
		return name;
	}

	@Override
	protected Class<? extends ServiceTypeList<NameValuePair>> getListType()
	{
		return NameValuePairArray.class;
	}

	@Override
	protected String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
	}

	@Override
	protected String getItemName()
	{
		return "NameValuePair";
	}

	@Override
	protected Class<NameValuePair> getItemType()
	{
		return NameValuePair.class;
	}
}
