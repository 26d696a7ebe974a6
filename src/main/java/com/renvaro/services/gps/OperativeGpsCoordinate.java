package com.renvaro.services.gps;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.joda.time.c_2;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class OperativeGpsCoordinate extends ServiceType
{
	private int accuracy;
	private c_2 dateTimeStamp;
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

	public c_2 getDateTimeStamp()
	{
		return this.dateTimeStamp;
	}

	public void setDateTimeStamp(c_2 dateTimeStamp)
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
				return accuracy;
			case 1:
				return dateTimeStamp.toString();
			case 2:
				return jobDataXml;
			case 3:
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
			PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case 0:
				propertyInfo.name = "Accuracy";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				break;
			case 1:
				propertyInfo.name = "DateTimeStamp";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				propertyInfo.name = "JobDataXml";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 3:
				propertyInfo.name = "Latitude";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 4:
				propertyInfo.name = "LatitudeText";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 5:
				propertyInfo.name = "Longitude";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 6:
				propertyInfo.name = "LongitudeText";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 7:
				propertyInfo.name = "OperativeName";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 8:
				propertyInfo.name = "Speed";
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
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
				accuracy = (Integer)value;
				break;
			case 1:
				dateTimeStamp = c_2.a((String)value);
				break;
			case 2:
				jobDataXml = (String)value;
				break;
			case 3:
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
