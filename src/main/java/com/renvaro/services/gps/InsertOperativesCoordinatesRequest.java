/*
 * Request body for InsertOperativesCoordinates with one property, gpsCoordinates: the
 * OperativeGpsCoordinateArray that GpsService sets before building the envelope. Index 0 is the
 * only valid index, and every accessor throws IndexOutOfBoundsException for any other.
 */
package com.renvaro.services.gps;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

/**
 * Wrapper class for the InsertOperativesCoordinates request operation
 * 
 */
public class InsertOperativesCoordinatesRequest extends ServiceOperation
{
	/**
	 * Null until setGpsCoordinates or setProperty assigns it; getProperty returns it as is.
	 */
	private OperativeGpsCoordinateArray gpsCoordinates;

	protected InsertOperativesCoordinatesRequest()
	{
		super("InsertOperativesCoordinates");
	}

	public void setGpsCoordinates(OperativeGpsCoordinateArray gpsCoordinates)
	{
		this.gpsCoordinates = gpsCoordinates;
	}
	
	public String getSoapAction()
	{
		return "http://tempuri.org/IGPSService/InsertOperativesCoordinates";
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return gpsCoordinates;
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
	public void getPropertyInfo(int index, Hashtable properties,
			g propertyInfo)
	{
		switch (index)
		{
			case 0:
				propertyInfo.h = "gpsCoordinates";
				// The array class is given here rather than g.b, unlike the string properties in
				// the other request types.
				propertyInfo.l = OperativeGpsCoordinateArray.class;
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
				// A null value leaves the field null; any other value must be an
				// OperativeGpsCoordinateArray, or the cast throws ClassCastException.
				gpsCoordinates = (value == null ? null : (OperativeGpsCoordinateArray) value);
				break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
