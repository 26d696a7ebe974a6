/*
 * Describes how a list of DeviceSetting items is marshalled. The list's own namespace and name
 * come from the constructor, while the item namespace, the item name DeviceSetting and the list
 * and item classes are fixed. The no-argument form names the list ArrayOfDeviceSetting;
 * GetAllDeviceSettingsResponse builds one named GetAllDeviceSettingsResult instead.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class DeviceSettingArrayProperty extends ServiceTypeListMarshaller<DeviceSetting>
{	
	private final String namespace;
	private final String name;
	
	public DeviceSettingArrayProperty()
	{
		namespace = "http://tempuri.org/";
        name = "ArrayOfDeviceSetting";
	}
	
	public DeviceSettingArrayProperty(String namespace, String name)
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
	protected Class<? extends ServiceTypeList<DeviceSetting>> getListType()
	{
		return DeviceSettingArray.class;
	}

	@Override
	protected String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
	}

	@Override
	protected String getItemName()
	{
		return "DeviceSetting";
	}

	@Override
	protected Class<DeviceSetting> getItemType()
	{
		return DeviceSetting.class;
	}

}
