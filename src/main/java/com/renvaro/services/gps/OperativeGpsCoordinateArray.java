/*
 * Typed list of OperativeGpsCoordinate items named ArrayOfOperativeGpsCoordinate, giving the base
 * list its element name, element class and default namespace. The list-taking constructor lets
 * GpsService wrap an existing list of coordinates for a request.
 */
package com.renvaro.services.gps;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

import java.util.List;

public class OperativeGpsCoordinateArray extends ServiceTypeList<OperativeGpsCoordinate>
{

	public OperativeGpsCoordinateArray()
	{
		super("ArrayOfOperativeGpsCoordinate");
	}

	public OperativeGpsCoordinateArray(List<OperativeGpsCoordinate> items)
	{
		super("ArrayOfOperativeGpsCoordinate", items);
	}

	@Override
	protected String getElementName()
	{
		return "OperativeGpsCoordinate";
	}

	@Override
	protected Class<? extends ServiceType> getElementType()
	{
		return OperativeGpsCoordinate.class;
	}

	@Override
	protected String getDefaultNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
	}

}
