/*
 * Typed list of DeviceSetting items named ArrayOfDeviceSetting, telling the base list which
 * element name, element class and default namespace to use when its items are read or written.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class DeviceSettingArray extends ServiceTypeList<DeviceSetting>
{

	public DeviceSettingArray()
	{
		super("ArrayOfDeviceSetting");
	}
	
	@Override
	protected String getDefaultNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
	}

	@Override
	protected String getElementName()
	{
		return "DeviceSetting";
	}

	@Override
	protected Class<? extends ServiceType> getElementType()
	{
		return DeviceSetting.class;
	}

}
