/*
 * Four-part version number exposed as indexed int properties. The property order is build, major,
 * minor, revision, which differs from the constructor's argument order. For example, new
 * Version(2, 5, 13, 0) gives getProperty(0) = 13 and getProperty(1) = 2.
 */
package com.renvaro.services.clientvalidation;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class Version
	extends
		ServiceType
{
	private int build;
	private int major;
	private int minor;
	private int revision;

	public Version( )
	{
		super( "Version" );
	}

	/**
	 * The arguments are taken as major, minor, build, revision and stored by field name, not in
	 * property order.
	 */
	public Version( int major, int minor, int build, int revision )
	{
		super( "Version" );

		this.build = build;
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	@Override
	public Object getProperty( int index )
	{
		switch( index )
		{
			case 0:
				return build;
			case 1:
				return major;
			case 2:
				return minor;
			case 3:
				return revision;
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
	public void getPropertyInfo( int index, @SuppressWarnings( "rawtypes" ) Hashtable properties, g info )
	{
		switch( index )
		{
			case 0:
			{
				// All four parts are paired with the same namespace string and an
				// underscore-prefixed name.
				info.i = "http://schemas.datacontract.org/2004/07/System";
				info.h = "_Build";
				info.l = g.c;
				break;
			}
			case 1:
			{
				info.i = "http://schemas.datacontract.org/2004/07/System";
				info.h = "_Major";
				info.l = g.c;
				break;
			}
			case 2:
			{
				info.i = "http://schemas.datacontract.org/2004/07/System";
				info.h = "_Minor";
				info.l = g.c;
				break;
			}
			case 3:
			{
				info.i = "http://schemas.datacontract.org/2004/07/System";
				info.h = "_Revision";
				info.l = g.c;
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
				// Values arrive as boxed Integers, so a null or non-Integer value throws on the
				// unboxing or the cast.
				this.build = (Integer)value;
				break;
			}
			case 1:
			{
				this.major = (Integer)value;
				break;
			}
			case 2:
			{
				this.minor = (Integer)value;
				break;
			}
			case 3:
			{
				this.revision = (Integer)value;
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}
}
