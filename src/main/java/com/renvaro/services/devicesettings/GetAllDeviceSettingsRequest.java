/*
 * Request body for the GetAllDeviceSettings operation, carrying no parameters: getPropertyCount
 * returns 0, and each property accessor throws IndexOutOfBoundsException for any index.
 * getSoapAction supplies the action string that DeviceSettingsService passes with the call.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetAllDeviceSettingsRequest extends ServiceOperation
{

	public GetAllDeviceSettingsRequest()
	{
		super("GetAllDeviceSettings");
	}

	public String getSoapAction()
	{
		return "http://tempuri.org/IDeviceSettingsService/GetAllDeviceSettings";
	}

	@Override
	public int getPropertyCount()
	{
		return 0;
	}

	@Override
	public Object getProperty(int index)
	{
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g propertyInfo)
	{
		throw new IndexOutOfBoundsException();

	}

	@Override
	public void setProperty(int index, Object value)
	{
		throw new IndexOutOfBoundsException();

	}

}
