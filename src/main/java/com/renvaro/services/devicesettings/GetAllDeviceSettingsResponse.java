/*
 * Receives the GetAllDeviceSettings reply, holding its single GetAllDeviceSettingsResult property
 * as a list of DeviceSetting. Before the call runs, registerTypes passes the response and result
 * element names to the envelope, together with this class, DeviceSettingArray and a shared
 * DeviceSettingArrayProperty. The reply list then arrives through setProperty at index 0 and is
 * read back through getSettings.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.a.g;

public class GetAllDeviceSettingsResponse extends ServiceResponse
{
	/**
	 * Built once and shared by every envelope that registerTypes touches; it names the result list
	 * GetAllDeviceSettingsResult instead of the default ArrayOfDeviceSetting.
	 */
	private static final DeviceSettingArrayProperty resultProperty = new DeviceSettingArrayProperty
			("http://tempuri.org/", "GetAllDeviceSettingsResult");
	
	private List<DeviceSetting> settings;
	
	public GetAllDeviceSettingsResponse()
	{
		super("GetAllDeviceSettingsResponse");
	}

	static void registerTypes(RequestEnvelope envelope)
	{
		envelope.a("http://tempuri.org/", "GetAllDeviceSettingsResponse",
				GetAllDeviceSettingsResponse.class);
		envelope.a("http://tempuri.org/", "GetAllDeviceSettingsResult",
				DeviceSettingArray.class, resultProperty);
		
	}

	public List<DeviceSetting> getSettings() 
	{
		// Lazily creates an empty list, so getSettings and getProperty never return null.
		if(settings == null)
			settings = new ArrayList<DeviceSetting>();
		return settings;
	}

	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex) 
		{
			case 0:
				return getSettings();
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g propertyInfo)
	{
		switch (index) 
		{
			case 0:
				propertyInfo.h = "GetAllDeviceSettingsResult";
				propertyInfo.l = DeviceSettingArray.class;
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
				// Null is replaced by an empty list. Any other value is cast unchecked, so a value
				// that is not a List throws ClassCastException here, and its elements are not
				// checked.
				settings =  value == null ? new ArrayList<DeviceSetting>() : (List<DeviceSetting>)value;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
