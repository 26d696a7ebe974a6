/*
 * One name and value string pair, exposed as two indexed properties: index 0 is Name and index 1
 * is Value. For each index, getPropertyInfo sets the same namespace string in info.i along with
 * info.h and info.l. Any other index throws IndexOutOfBoundsException.
 */
package com.renvaro.services.identity;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

import com.renvaro.services.ServiceType;

public class NameValuePair extends ServiceType
{

	private String name;

	@Override
	public Object getProperty(int i)
	{
		switch (i)
		{
		case 0:
			return getName();
		case 1:
			return getValue();

		}
		throw new IndexOutOfBoundsException();
	}

	private String value;

	@Override
	public int getPropertyCount()
	{
		return 2;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable ns, g info)
	{
		switch (index)
		{
		case 0:
			info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
			info.h = "Name";
			info.l = g.b;
			break;
		case 1:
			info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
			info.h = "Value";
			info.l = g.b;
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
			// Null becomes an empty string here, whereas Permission keeps null. A value that is
			// not a String throws ClassCastException.
			setName(value == null ? "" : (String) value);
			break;
		case 1:
			// Same rule as the name: null is stored as "".
			setValue(value == null ? "" : (String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}

	}

	public NameValuePair()
	{
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity",
				"NameValuePair");
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
