/*
 * Holds one name/value device setting as a SOAP-serializable type, exposing its two string fields
 * through index-based property access. Index 0 is the name and index 1 the value in getProperty,
 * getPropertyInfo and setProperty. getPropertyCount returns 2 to bound them, and any other index
 * throws IndexOutOfBoundsException.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class DeviceSetting extends ServiceType
{
	private String name;
	private String value;
	
	public DeviceSetting()
	{
		// Passes the data-contract namespace and the element name DeviceSetting to the base type;
		// getPropertyInfo repeats the same namespace for both properties.
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings", "DeviceSetting");
	}
	
	public String getName2()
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

	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
			case 0:
				return getName2();
			case 1:
				return getValue();
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g propertyInfo)
	{
		switch (index)
		{
			case 0:
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
				propertyInfo.h = "Name";
				propertyInfo.l = g.b;
				break;
			case 1:
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
				propertyInfo.h = "Value";
				propertyInfo.l = g.b;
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
				// A null incoming value is stored as an empty string, so a field filled through
				// setProperty reads back as "" rather than null.
				setName(value == null ? "" : (String)value);
				break;
			case 1:
				setValue(value == null ? "" : (String)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
