/*
 * One operative's GPS fix as a SOAP-serializable type with nine fields, set through setters and
 * exchanged through index-based property access. Indexes 0 to 8 follow the order accuracy,
 * dateTimeStamp, jobDataXml, latitude, latitudeText, longitude, longitudeText, operativeName and
 * speed in all three accessors, and getPropertyCount returns 9. Any index outside that range
 * throws IndexOutOfBoundsException.
 */
package com.renvaro.services.gps;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.a.g;

public class OperativeGpsCoordinate extends ServiceType
{
	private int accuracy;
	private DateTime dateTimeStamp;
	/**
	 * No setter exists for this field, so it changes only through setProperty at index 2.
	 */
	private String jobDataXml;
	private double latitude;
	private String latitudeText;
	private double longitude;
	private String longitudeText;
	private String operativeName;
	private double speed;

	public OperativeGpsCoordinate()
	{
		super("OperativeGpsCoordinate");
	}

	public void setAccuracy(int accuracy)
	{
		this.accuracy = accuracy;
	}

	public DateTime getDateTimeStamp()
	{
		return this.dateTimeStamp;
	}

	public void setDateTimeStamp(DateTime dateTimeStamp)
	{
		this.dateTimeStamp = dateTimeStamp;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLatitudeText(String latitudeText)
	{
		this.latitudeText = latitudeText;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setLongitudeText(String longitudeText)
	{
		this.longitudeText = longitudeText;
	}

	public void setOperativeName(String operativeName)
	{
		this.operativeName = operativeName;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				// Returned as an autoboxed Integer, while the double fields are returned as
				// strings.
				return accuracy;
			case 1:
				// Sent as the DateTime toString text, which DateTime.parse in setProperty reads
				// back; dateTimeStamp must be set before this index is read.
				return dateTimeStamp.toString();
			case 2:
				return jobDataXml;
			case 3:
				// Doubles become text through String.valueOf, so a latitude of 51.5 is sent as
				// "51.5", and setProperty parses that text back with Double.parseDouble.
				return String.valueOf(latitude);
			case 4:
				return latitudeText;
			case 5:
				return String.valueOf(longitude);
			case 6:
				return longitudeText;
			case 7:
				return operativeName;
			case 8:
				return String.valueOf(speed);
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return 9;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			g propertyInfo)
	{
		switch (index)
		{
			case 0:
				propertyInfo.h = "Accuracy";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				// Index 0 alone takes g.c here; indexes 1 to 8, the numeric ones included, take
				// g.b.
				propertyInfo.l = g.c;
				break;
			case 1:
				propertyInfo.h = "DateTimeStamp";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 2:
				propertyInfo.h = "JobDataXml";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 3:
				propertyInfo.h = "Latitude";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 4:
				propertyInfo.h = "LatitudeText";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 5:
				propertyInfo.h = "Longitude";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 6:
				propertyInfo.h = "LongitudeText";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 7:
				propertyInfo.h = "OperativeName";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.l = g.b;
				break;
			case 8:
				propertyInfo.h = "Speed";
				propertyInfo.i = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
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
				// Expects an Integer: a null value makes the unboxing throw NullPointerException,
				// and a String throws ClassCastException.
				accuracy = (Integer)value;
				break;
			case 1:
				// Expects text that DateTime.parse accepts, such as the form getProperty sends;
				// other text throws IllegalArgumentException.
				dateTimeStamp = DateTime.parse((String)value);
				break;
			case 2:
				jobDataXml = (String)value;
				break;
			case 3:
				// Double.parseDouble throws NullPointerException on null and NumberFormatException
				// on non-numeric text; the same holds for longitude and speed.
				latitude = Double.parseDouble((String)value);
				break;
			case 4:
				latitudeText = (String)value;
				break;
			case 5:
				longitude = Double.parseDouble((String)value);
				break;
			case 6:
				longitudeText = (String)value;
				break;
			case 7:
				operativeName = (String)value;
				break;
			case 8:
				speed = Double.parseDouble((String)value);
				break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
