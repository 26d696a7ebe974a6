/*
 * Describes the calling client as four indexed properties in this order: operating system, OS
 * version string, Version and device name. Indexes 0 to 3 must agree across getProperty,
 * getPropertyInfo and setProperty, and anything else throws IndexOutOfBoundsException. The
 * operating system travels as its enum constant name, so it is turned into a string on read and
 * parsed back on write.
 */
package com.renvaro.services.clientvalidation;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class ClientDetails
	extends
		ServiceType
{
	private ClientOperatingSystem operatingSystem;
	private String osVersion;
	private Version version;
	private String deviceName;

	/**
	 * Create a new instance of this class.
	 */
	public ClientDetails( )
	{
		super( "ClientDetails" );
	}

	public void setOperatingSystem( ClientOperatingSystem value )
	{
		operatingSystem = value;
	}
	
	public void setOsVersion( String value )
	{
		osVersion = value;
	}
	
	public void setVersion( Version value )
	{
		version = value;
	}
	
	public void setDeviceName( String value )
	{
		deviceName = value;
	}
	
	@Override
	public Object getProperty( int index )
	{
		switch( index )
		{
			case 0:
				// Throws NullPointerException if no operating system has been set, since the enum
				// is dereferenced here.
				return operatingSystem.name( );
				
			case 1:
				return osVersion;
				
			case 2:
				return version;
				
			case 3:
				return deviceName;
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}

	@Override
	public int getPropertyCount( )
	{
		return 4;
	}

	@Override
	public void getPropertyInfo( int index,
		@SuppressWarnings( "rawtypes" ) Hashtable properties,
		g info )
	{
		switch( index )
		{
			case 0:
			{
				info.h = "ClientOperatingSystem";
				info.l = g.b;
				break;
			}
			case 1:
			{
				info.h = "OsVersion";
				info.l = g.b;
				break;
			}
			case 2:
			{
				info.h = "Version";
				info.l = Version.class;
				break;
			}
			case 3:
			{
				info.h = "DeviceName";
				info.l = g.b;
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}

	@Override
	public void setProperty( int index, Object value )
	{
		switch( index )
		{
			case 0:
			{
				// valueOf is case-sensitive: "Android" maps to Android, while "android" or any
				// unknown name throws IllegalArgumentException.
				operatingSystem = ClientOperatingSystem.valueOf( (String)value );
				break;
			}
			case 1:
			{
				osVersion = (String)value;
				break;
			}
			case 2:
			{
				version = (Version)value;
				break;
			}
			case 3:
			{
				deviceName = (String)value;
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}
}
