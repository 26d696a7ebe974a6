/*
 * Request body for the CheckClientDetails SOAP operation, carrying one ClientDetails value through
 * the index-based property accessors. Index 0 is the only valid index in getProperty,
 * getPropertyInfo and setProperty, matching a getPropertyCount of 1; any other index throws
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.clientvalidation;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class CheckClientDetailsRequest
	extends
		ServiceOperation
{
	/**
	 * Built by appending the interface and operation path to the service namespace, and passed as
	 * the SOAP action by ClientValidationService.checkClientDetails.
	 */
	private static final String SOAP_ACTION = ClientValidationService.NAMESPACE + "/IClientValidation/CheckClientDetails";
	
	private ClientDetails clientDetails;
	
	public CheckClientDetailsRequest( )
	{
		super( ClientValidationService.NAMESPACE,
			"CheckClientDetails" );
	}
	
	public ClientDetails getClientDetails( )
	{
		return clientDetails;
	}

	public void setClientDetails( ClientDetails value )
	{
		clientDetails = value;
	}

	public String getSoapAction( )
	{
		return( SOAP_ACTION );
	}

	@Override
	public int getPropertyCount( )
	{
		return 1;
	}

	@Override
	public Object getProperty( int index )
	{
		switch( index )
		{
			case 0:
			{
				return( getClientDetails( ) );
			}
			default:
				throw( new IndexOutOfBoundsException( ) );
		}
	}

	@Override
	public void getPropertyInfo( int index, @SuppressWarnings( "rawtypes" ) Hashtable properties, g info )
	{
		switch( index )
		{
			case 0:
			{
				info.i = ClientValidationService.NAMESPACE;
				info.h = "clientDetails";
				info.l = ClientDetails.class;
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
				// The cast throws ClassCastException for a value that is not a ClientDetails,
				// while null is stored as it is.
				this.setClientDetails( (ClientDetails)value );
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}
}
