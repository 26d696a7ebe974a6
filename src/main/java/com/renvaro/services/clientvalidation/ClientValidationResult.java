package com.renvaro.services.clientvalidation;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

/**
 * Reply from the validation call. It has no setters, so only setProperty fills it.
 */
public class ClientValidationResult
	extends
		ServiceType
{
	private String message;
	private String updateUrl;
	/**
	 * Reads as false until index 2 has been set.
	 */
	private boolean validationSucceeded;

	/**
	 * Create a new instance of this class.
	 */
	public ClientValidationResult( )
	{
		super( "ClientValidationResult" );
	}

	/**
	 * The message providing further details to the
	 * caller on the result of the client validation.
	 * @return The message.
	 */
	public String getMessage( )
	{
		return message;
	}

	/**
	 * The URL to update instructions for the client.
	 * @return The update URL.
	 */
	public String getUpdateUrl( )
	{
		return updateUrl;
	}
	
	/**
	 * A flag to determine whether the client passed the validation checks or failed.
	 * @return True if the validation succeeded, false if it failed.
	 */
	public boolean isValidationSucceeded( )
	{
		return validationSucceeded;
	}

	@Override
	public Object getProperty( int index )
	{
		switch( index )
		{
			case 0:
				return message;
				
			case 1:
				return updateUrl;
				
			case 2:
				// Returned autoboxed as a Boolean.
				return validationSucceeded;
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}

	@Override
	public int getPropertyCount( )
	{
		return 3;
	}

	/**
	 * Indexes 0 to 2 must stay in the same order as in getProperty and setProperty.
	 */
	@Override
	public void getPropertyInfo( int index,
		@SuppressWarnings( "rawtypes" ) Hashtable properties,
		g info )
	{
		switch( index )
		{
			case 0:
			{
				info.h = "Message";
				info.l = g.b;
				break;
			}
			case 1:
			{
				info.h = "UpdateUrl";
				info.l = g.b;
				break;
			}
			case 2:
			{
				info.h = "ValidationSucceeded";
				info.l = g.e;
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
				message = (String)value;
				break;
			}
			case 1:
			{
				updateUrl = (String)value;
				break;
			}
			case 2:
			{
				// Unboxing throws NullPointerException on null and ClassCastException on a
				// non-Boolean.
				validationSucceeded = (Boolean)value;
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}
}
