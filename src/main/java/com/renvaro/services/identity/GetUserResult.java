/*
 * Holds a user's display name, user name and property list as three indexed properties. Index 0 is
 * the display name, 1 is the user name and 2 is the property list, in the same order in
 * getProperty, getPropertyInfo and setProperty. Any other index throws IndexOutOfBoundsException.
 * The property list arrives as a NameValuePairArray and is kept as a plain array.
 */
package com.renvaro.services.identity;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

public class GetUserResult extends ServiceResponse
{

	static void register(RequestEnvelope envelope)
	{
		envelope.a(
				"http://schemas.datacontract.org/2004/07/FirstTouch.Identity",
				"GetUserResult", GetUserResult.class);
	}

	private String userName;

	public String getUserName()
	{
		return userName;
	}

	private String displayName;

	public String getDisplayName()
	{
		return displayName;
	}

	private NameValuePair[] properties;

	/**
	 * One shared instance describes the Properties element for every GetUserResult and is given as
	 * the type for index 2 in getPropertyInfo.
	 */
	private static final NameValuePairArrayInfo propertiesType = new NameValuePairArrayInfo(
			"http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "Properties");

	public GetUserResult()
	{
		super(
				"http://schemas.datacontract.org/2004/07/FirstTouch.Identity",
				"GetUserResult");
	}

	@Override
	public Object getProperty(int i)
	{
		switch (i)
		{
		case 0:
			return this.displayName;
		case 1:
			return this.userName;
		case 2:
			return this.properties;

		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount()
	{
		return 3;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable ns, g info)
	{
		switch (index)
		{
		case 0:
			info.h = "DisplayName";
			info.l = g.b;
			break;
		case 1:
			info.h = "UserName";
			info.l = g.b;
			break;
		case 2:
			info.h = "Properties";
			info.l = propertiesType;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}

	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case 0:
			// Any non-null value is turned into text with toString, so a value that is not a
			// String is still accepted, and null stays null.
			this.displayName = value != null ? value.toString() : null;
			break;
		case 1:
			this.userName = value != null ? value.toString() : null;
			break;
		case 2:
			// The list wrapper is unwrapped with toItemArray, so the field only ever holds a
			// NameValuePair[] or null. A value of any other type throws ClassCastException.
			this.properties = value == null ? null : ((NameValuePairArray) value).toItemArray();
			break;
		default:
			throw new IndexOutOfBoundsException();
		}

	}

}
